/*
 * Builds a PROJECT node, then each location's subtree in location order, as one flat pre-order
 * list. The project node carries every configuration collected from its locations, which gather
 * theirs from their assets and sublocations. The constructor is package-private, so callers
 * outside the package get a ProjectBuilder through TreeBuilder.project.
 */
package com.pritenix.ovr.tree.repository.mock.builder;

import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.NodeType;
import com.pritenix.ovr.tree.model.ImmutableTreeNode;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class ProjectBuilder {
    private final long projectId;
    private final String name;
    private LocationBuilder[] locations = {};

    ProjectBuilder(long projectId, String name) {
        this.projectId = projectId;
        this.name = name;
    }

    public ProjectBuilder locations(LocationBuilder... locations) {
        this.locations = locations;
        return this;
    }

    List<TreeNode> build(TreeNodeKey parentId) {
        final TreeNodeKey id = TreeNodeKey.nodeKey(parentId.getDatabaseId(), this.projectId);
        // ImmutableTreeNode is the type the builder's build returns; it is added to the
        // List<TreeNode> below, so it is a TreeNode.
        final ImmutableTreeNode thisNode = TreeNode.builder()
                .addAllConfigurationInfo(getConfigs())
                .id(id)
                .name(this.name)
                .parentId(parentId)
                .type(NodeType.PROJECT)
                .build();
        final List<TreeNode> locationNodes = Arrays.stream(locations)
                .map(l -> l.build(id))
                .flatMap(List::stream)
                .collect(Collectors.toList());
        final List<TreeNode> result = new ArrayList<>();
        result.add(thisNode);
        result.addAll(locationNodes);
        return result;
    }

    /**
     * Entries follow the order of the locations, and within each location the asset entries come
     * before the sublocation entries.
     */
    List<ConfigurationInfo> getConfigs() {
        return Arrays.stream(locations).map(LocationBuilder::getConfigs)
                .flatMap(List::stream).collect(Collectors.toList());
    }
}
