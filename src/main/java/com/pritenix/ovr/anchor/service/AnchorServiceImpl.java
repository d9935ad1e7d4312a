package com.pritenix.ovr.anchor.service;

import com.pritenix.ovr.anchor.model.Anchor;
import com.pritenix.ovr.anchor.repository.AnchorRepository;
import com.pritenix.ovr.anchor.repository.AnchorWrapper;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps an in-memory copy of the anchors in the repository; every change is saved as a whole set
 * and then read back, so the map always mirrors what was stored. Changes run one at a time.
 */
@Service
public class AnchorServiceImpl implements AnchorService {

	/**
	 * Keyed by the measurement location id of each anchor, so at most one anchor exists per node.
	 */
	private final Map<TreeNodeKey,Anchor> anchorsByLocation = new ConcurrentHashMap<>();

	private final AnchorRepository anchorRepo;

	@Autowired
	public AnchorServiceImpl(AnchorRepository repo) {
		this.anchorRepo = repo;
		// The map is filled from the repository at construction, so get() works before any add().
		reload();
	}

	@Override
	public synchronized void add(Anchor anchor) {
		anchorsByLocation.put(anchor.getMeasurementLocationId(),anchor);
		saveAndReload(anchorsByLocation);
	}

	@Override
	public Anchor get(TreeNodeKey nodeKey) {
		if(nodeKey == null) {
			return null;
		}
		return anchorsByLocation.get(nodeKey);
	}

	@Override
	public synchronized void remove(TreeNodeKey nodeKey) {
		anchorsByLocation.remove(nodeKey);
		saveAndReload(anchorsByLocation);
	}

	@Override
	public synchronized void cleanupAnchors(List<TreeNodeKey> existingKeys){
		// Any anchor whose key is absent from existingKeys is dropped; an empty list removes every
		// anchor.
		anchorsByLocation.entrySet().removeIf(e->!existingKeys.contains(e.getKey()));
		saveAndReload(anchorsByLocation);
	}


	/**
	 * Writes all current anchors in one wrapper and then replaces the map with what the repository
	 * returns.
	 */
	void saveAndReload(final Map<TreeNodeKey,Anchor> anchorsByLocation)  {
		AnchorWrapper wrapper = AnchorWrapper.builder().anchors(anchorsByLocation.values()).build();
		anchorRepo.saveAnchors(wrapper);
		reload();
	}

	void reload() {
		List<Anchor> allAnchors = anchorRepo.loadAnchors().getAnchors();
		// Collectors.toMap throws IllegalStateException if two stored anchors share a measurement
		// location id.
		Map<TreeNodeKey,Anchor> storedAnchors = allAnchors.stream().collect(Collectors.toMap(Anchor::getMeasurementLocationId, Function.identity()));
		// Only anchors that are gone are removed, so a concurrent get() never misses a kept one.
		anchorsByLocation.keySet().retainAll(storedAnchors.keySet());
		anchorsByLocation.putAll(storedAnchors);
	}
}
