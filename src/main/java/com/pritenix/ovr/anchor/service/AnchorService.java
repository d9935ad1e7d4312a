package com.pritenix.ovr.anchor.service;

import com.pritenix.ovr.anchor.model.Anchor;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.List;

/**
 * An instance of this interface manages all anchorPoints.
 * Manages also the external view of the model and the resources associated to it.
 * If more instances of AnchorService are running (in different VMs or processes),
 * consistency of save/load operations on shared resources must be provided by some extra effort
 */

public interface AnchorService {


	/**
	 * This methods performs an inclusive save of the anchor.
	 * If already present, the old anchor is updated.
	 * @param anchor The anchor being saved
	 */
	void add(Anchor anchor);

	/**
	 * Provides the anchor associated to the given node.
	 * @param nodeKey The requested node
	 * @return A possibly null instance of Anchor associated to the node
	 */
	Anchor get(TreeNodeKey nodeKey);

	/**
	 * This methods remove the anchor associated to the given node.
	 * @param nodeKey The node whose anchor must be removed
	 */
	void remove(TreeNodeKey nodeKey);

	/**
	 * This method remove from the associated resources
	 * all the anchorPoints
	 * identifying nodes that are not contained in the given collection.
	 * @param existingKeys A tree node keys which anchorPoints should be left untouched.
	 */
	void cleanupAnchors(List<TreeNodeKey> existingKeys);
}
