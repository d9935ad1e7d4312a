/*
 * Keeps a tree of TreeNode objects in two maps: one from each node's key to the node, and one from
 * a parent key (empty for roots) to its child keys. The static create builds both maps, and
 * addTreeNode and removeNode must keep them in step. getChildren, getDescendants and getRoots read
 * keys from the child map and resolve each one through getNode, so an unknown key raises
 * NodeNotFoundException.
 */
package com.pritenix.ovr.tree.service;

import com.pritenix.ovr.configuration.model.NodeType;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class InMemoryTreeDB {
    private final Map<TreeNodeKey, TreeNode> indexMap;
    /**
     * Roots are grouped under Optional.empty(); once mergeLists has rebuilt a list, its order is
     * not kept.
     */
    private final Map<Optional<TreeNodeKey>, List<TreeNodeKey>> childrenMap;

    /**
     * Duplicate ids make toConcurrentMap throw IllegalStateException, so each key must appear once
     * in nodes.
     */
    public static InMemoryTreeDB create(List<TreeNode> nodes) {
        Map<TreeNodeKey, TreeNode> indexMap = nodes.stream()
                .collect(Collectors.toConcurrentMap(TreeNode::getId, Function.identity()));
        Map<Optional<TreeNodeKey>, List<TreeNodeKey>> childrenMap = nodes.stream()
                .collect(Collectors.groupingByConcurrent(TreeNode::getParentId,
                        Collectors.mapping(TreeNode::getId, Collectors.toList())));
        return new InMemoryTreeDB(indexMap, childrenMap);
    }

    private InMemoryTreeDB(Map<TreeNodeKey, TreeNode> indexMap,
                           Map<Optional<TreeNodeKey>, List<TreeNodeKey>> childrenMap) {
        this.indexMap = indexMap;
        this.childrenMap = childrenMap;
    }

    public void addTreeNode(TreeNode node) {
        Optional<TreeNode> existingNode = getNodeIfExists(node.getId());

        if (existingNode.isPresent()) {
            updateNode(existingNode.get(), node);
        } else {
            insertNode(node);
        }
    }

    public List<TreeNode> getAllNodes() {
        return new ArrayList<>(indexMap.values());
    }

    public List<TreeNode> getChildren(TreeNodeKey key) {
        if (!indexMap.containsKey(key)) {
            throw new NodeNotFoundException(key);
        }
        return mapToNodes(childrenMap.getOrDefault(Optional.of(key), Collections.emptyList()))
                .collect(Collectors.toList());
    }


    /**
     * Direct children come first, then each child's whole subtree in turn; e.g. a root with
     * children A and B, where A has child C, yields [A, B, C].
     */
    public List<TreeNode> getDescendants(TreeNodeKey key) {
        if (!indexMap.containsKey(key)) {
            throw new NodeNotFoundException(key);
        }

        List<TreeNode> descendants = new ArrayList<>();
        List<TreeNode> children = mapToNodes(childrenMap.getOrDefault(Optional.of(key), Collections.emptyList()))
                .collect(Collectors.toList());

        descendants.addAll(children);

        for (TreeNode child : children) {
            descendants.addAll(this.getDescendants(child.getId()));
        }
        return descendants;
    }

    public List<TreeNode> getDescendants(TreeNodeKey key, NodeType... type) {
        if (!indexMap.containsKey(key)) {
            throw new NodeNotFoundException(key);
        }

        // A null or empty type array leaves this filter accepting every node, so all descendants
        // are returned.
        Predicate<? super TreeNode> typeFilter = n -> true;
        if (type != null && type.length > 0) {
            List<NodeType> allowedTypes = Arrays.asList(type);
            typeFilter = n -> allowedTypes.contains(n.getType());
        }

        List<TreeNode> descendants = this.getDescendants(key);
        return descendants.stream().filter(typeFilter).collect(Collectors.toList());
    }

    public TreeNode getNode(TreeNodeKey key) {
        return this.getNodeIfExists(key).orElseThrow(() -> new NodeNotFoundException(key));
    }

    public List<TreeNode> getRoots() {
        // With no node whose parent id is empty there is no entry, and an empty list is returned.
        Optional<List<TreeNodeKey>> treeNodes = Optional.ofNullable(this.childrenMap.get(Optional.empty()));
        return treeNodes
                .map(keys -> keys.stream().map(this::getNode))
                .orElse(Stream.empty())
                .sorted((node, node2) -> String.CASE_INSENSITIVE_ORDER.compare(node.getName(), node2.getName()))
                .collect(Collectors.toList());
    }

    Optional<TreeNode> getNodeIfExists(TreeNodeKey key) {
        return Optional.ofNullable(this.indexMap.get(key));
    }

    private void insertNode(TreeNode node) {
        indexMap.put(node.getId(), node);
        // A parent without children gets a one-element list; otherwise mergeLists unions both
        // lists, so re-adding a key does not duplicate it.
        this.childrenMap.merge(node.getParentId(), Arrays.asList(node.getId()), this::mergeLists);
    }

    public void removeNode(TreeNode node) {
        indexMap.remove(node.getId());
        // The parent keeps an empty list if this was its last child, and the removed node's own
        // child entry stays in the map.
        List<TreeNodeKey> childrenIds = this.childrenMap.get(node.getParentId());
        List<TreeNodeKey> newChildrenIds = childrenIds.stream().filter(id -> !id.equals(node.getId()))
                .collect(Collectors.toList());
        this.childrenMap.replace(node.getParentId(), newChildrenIds);
    }

    private Stream<TreeNode> mapToNodes(List<TreeNodeKey> keys) {
        return new ArrayList<>(keys).stream().map(this::getNode);
    }

    private List<TreeNodeKey> mergeLists(List<TreeNodeKey> first, List<TreeNodeKey> second) {
        // Passing through a set drops duplicates but not order; e.g. [a, b] merged with [b] holds
        // a and b once each.
        return Stream.concat(first.stream(), second.stream()).collect(Collectors.toSet()).stream()
                .collect(Collectors.toList());
    }

    private void updateNode(TreeNode existingNode, TreeNode newNode) {
        // A node may not change type; a mismatch throws before either map is touched.
        if (!newNode.getType().equals(existingNode.getType())) {
            throw new IllegalArgumentException();
        }
        // On a parent change the key leaves the old parent's list, which is dropped if emptied;
        // insertNode then files it under the new parent.
        if (!existingNode.getParentId().equals(newNode.getParentId())) {
            List<TreeNodeKey> newChildren = this.childrenMap.remove(existingNode.getParentId()).stream()
                    .filter(k -> !k.equals(newNode.getId()))
                    .collect(Collectors.toList());
            if (!newChildren.isEmpty()) {
                this.childrenMap.put(existingNode.getParentId(), newChildren);
            }
        }
        this.insertNode(newNode);
    }
}
