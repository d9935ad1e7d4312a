/*
 * Builds a MACHINE node followed by each point's subtree in point order. Its configuration list
 * holds one entry per point, taken straight from each point's configInfo.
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

public class MachineBuilder {
    private final long machineId;
    private final String name;
    private PointBuilder[] points = {};

    public MachineBuilder(long machineId, String name) {
        this.machineId = machineId;
        this.name = name;
    }

    public MachineBuilder points(PointBuilder... points) {
        this.points = points;
        return this;
    }

    List<TreeNode> build(TreeNodeKey parentId) {
        final TreeNodeKey id = TreeNodeKey.nodeKey(parentId.getDatabaseId(), this.machineId);
        final TreeNode thisNode = TreeNode.builder()
                .addAllConfigurationInfo(getConfigs())
                .id(id)
                .name(this.name)
                .parentId(parentId)
                .type(NodeType.MACHINE)
                .build();
        // Each point returns its own node plus its job nodes, so the per-point lists are
        // flattened.
        final List<TreeNode> pointNodes = Arrays.stream(this.points)
                .map(p -> p.build(id))
                .flatMap(List::stream)
                .collect(Collectors.toList());
        final List<TreeNode> result = new ArrayList<>();
        result.add(thisNode);
        result.addAll(pointNodes);
        return result;
    }

    List<ConfigurationInfo> getConfigs() {
        // No flattening is needed because each point holds a single configuration. A point whose
        // configInfo was never set contributes a null entry here, and through this list to every
        // ancestor's list.
        return Arrays.stream(points).map(p -> p.getConfigInfo()).collect(Collectors.toList());
    }
}
