package com.pritenix.ovr.tree.service;

import com.pritenix.ovr.configuration.model.NodeType;
import com.pritenix.ovr.configuration.model.ParserResult;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Read and visibility operations over the configured node tree. Lookups by key are expected to
 * report unknown keys as NodeNotFoundException.
 */
public interface TreeService {

	void addConfiguration(ParserResult nodes);

	List<TreeNode> descendantsOf(TreeNodeKey key, NodeType... type);

	/**
	 * Unlike descendantsOf, this takes exactly one NodeType and returns keys only.
	 */
	List<TreeNodeKey> descendantsTreeNodeKeysOf(TreeNodeKey key, NodeType type);

	/**
	 * @param key
	 * @return list of child nodes
	 */
	List<TreeNode> getChildrenOf(TreeNodeKey key);

	List<TreeNode> getNavigableChildrenOf(TreeNodeKey key);

	/**
	 * returns a single TreeNode of type ASET for the given TreeNode of type JOB
	 */
	Optional<TreeNode> getAssetOfJobTreeNode(TreeNodeKey key);

	TreeNode getNode(TreeNodeKey key);

	List<TreeNode> getPathTo(TreeNodeKey key);

	List<TreeNode> getRoots();

	List<TreeNodeKey> getAllTreeNodeKeys();

	/**
	 * hideTreeNode and unhideTreeNode toggle visibility only; getHiddenAssetOrderedByName lists
	 * assets hidden this way.
	 */
	void hideTreeNode(TreeNodeKey key);

	void unhideTreeNode(TreeNodeKey key);

	List<TreeNode> getHiddenAssetOrderedByName();

	Optional<TreeNode> getMeasurementLocationForJobTreeNode(TreeNodeKey key);

	List<TreeNode> getAllAssets();

	/**
	 * returns: map with ASET TreeNode keys as keys and List<JOB TreeNode Keys> as values 
	 */
	Map<TreeNodeKey, List<TreeNodeKey>> getAssetsAndJobs();
}
