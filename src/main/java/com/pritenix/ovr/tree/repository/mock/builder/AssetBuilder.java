/*
 * Turns one asset and its machines into a flat list of tree nodes: the asset node comes first,
 * then each machine's subtree in the order the machines were given. The asset node is typed TRAIN
 * and carries every ConfigurationInfo found under its machines, so its list is the union of its
 * points' configurations.
 */
package com.pritenix.ovr.tree.repository.mock.builder;

import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.NodeType;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class AssetBuilder {
    private final long assetId;
    private final String name;
    /**
     * Empty by default so build and getConfigs still work when machines is never called; an
     * explicit null array would make Arrays.stream throw.
     */
    private MachineBuilder[] machines = {};

    AssetBuilder(long assetId, String name) {
        this.assetId = assetId;
        this.name = name;
    }

    /**
     * Replaces any earlier machines rather than adding to them.
     */
    public AssetBuilder machines(MachineBuilder... machines) {
        this.machines = machines;
        return this;
    }

    List<TreeNode> build(TreeNodeKey parentId) {
        // The key reuses the parent's database id, so every node built under one DatabaseBuilder
        // shares that database id.
        final TreeNodeKey id = TreeNodeKey.nodeKey(parentId.getDatabaseId(), assetId);
        final TreeNode thisNode = TreeNode.builder()
                .addAllConfigurationInfo(getConfigs())
                .id(id)
                .name(name)
                .parentId(parentId)
                .type(NodeType.TRAIN)
                .build();
        final List<TreeNode> machineNodes = Arrays.stream(machines)
                .map(m -> m.build(id))
                .flatMap(List::stream)
                .collect(Collectors.toList());
        final List<TreeNode> result = new ArrayList<>();
        result.add(thisNode);
        result.addAll(machineNodes);
        return result;
    }

    /**
     * Recomputed on every call; ancestors call it again while building their own nodes.
     */
    List<ConfigurationInfo> getConfigs() {
        return Arrays.stream(machines).map(m -> m.getConfigs())
                .flatMap(List::stream).collect(Collectors.toList());
    }
}
