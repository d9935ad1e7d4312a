/*
 * Holds measurements in memory as a two-level concurrent map, asset key to task result key to
 * measurement, so a new measurement with an existing task result key replaces the earlier one.
 * Writers create the inner map on first use, readers get new collections built from the maps
 * rather than the maps themselves, and removal works either on a whole asset or on jobs inside one
 * asset.
 */
package com.pritenix.ovr.measurement.repository;

import com.google.common.collect.ImmutableMap;
import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

@Repository
public class MeasurementRepositoryImpl implements MeasurementRepository {
	
	/**
	 * Outer and inner maps are both ConcurrentHashMap, so adds, removals and pruning can run from
	 * different threads without external locking.
	 */
	private final Map<TreeNodeKey, Map<TaskResultKey, Measurement>> state = new ConcurrentHashMap<>();

	@Override
	public void addMeasurement(TreeNodeKey assetId, Measurement measurement) {
		// The measurement's own id is the inner key, so only the latest measurement per task
		// result is kept for an asset.
		TaskResultKey key = measurement.getId();
		// computeIfAbsent creates the inner map atomically, so two first measurements for the same
		// asset cannot each install their own map and lose one.
		state
		.computeIfAbsent(assetId, k -> new ConcurrentHashMap<>())
		.put(key, measurement);
	}

	@Override
	public Map<TreeNodeKey, List<Measurement>> getMeasurementsGroupedByAsset() {
		// Builds a new map with list copies of each asset's values; later changes to the
		// repository do not show up in the returned lists.
		return state.entrySet().stream().collect(
				Collectors.toMap(Map.Entry::getKey, e -> new ArrayList<>(e.getValue().values())));
	}

	@Override
	public Map<TaskResultKey, Measurement> getAssetMeasurements(TreeNodeKey assetId) {
		Map<TaskResultKey, Measurement> map = state.get(assetId);
		// An asset that is unknown, or whose inner map was emptied by pruning, both yield an empty
		// immutable map.
		if(map != null && !map.isEmpty()) {
			return ImmutableMap.copyOf(map);
		}
		return Map.of();
	}

	@Override
	public void clear() {
		state.clear();
	}

	@Override
	public void removeMeasurements(TreeNodeKey assetKeyToRemove) {
		state.remove(assetKeyToRemove);
	}
	
	@Override
	public void removeMovedMeasurments(TreeNodeKey currentAsset, List<TreeNodeKey> jobsToKeepOnAsset) {
		// get the map of jobs+measurements per asset
		Map<TaskResultKey, Measurement> jobsAndMeasurements = state.get(currentAsset);
		// Nothing to prune for an asset with no stored measurements; its inner map is not created
		// here. The removeIf below keeps an entry only when its job id is in the list, so an empty
		// list removes every entry and leaves an empty inner map.
		if (jobsAndMeasurements == null){
			return;
		}
		
		// remove the other jobs from the map in place, so a measurement added meanwhile is kept
		jobsAndMeasurements.keySet().removeIf(taskResultKey -> !jobsToKeepOnAsset.contains(taskResultKey.getJobId()));
	}
	
	
	

}
