/*
 * Builds the root of a mock tree: a DATABASE node keyed by databaseKey and given no parent,
 * followed by each project's subtree in project order. For database 1 with project 2, location 3,
 * asset 4, machine 5, point 6 set to CONFIG_VIBGUARD and job 7, build returns seven nodes in that
 * order. Each non-root key pairs database id 1 with the node's own id, and all seven nodes hold
 * that one configuration.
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

public class DatabaseBuilder {
    private final long databaseId;
    private final String name;
    private ProjectBuilder[] projects = {};

    DatabaseBuilder(long databaseId, String name) {
        this.databaseId = databaseId;
        this.name = name;
    }

    public DatabaseBuilder projects(ProjectBuilder... projects) {
        this.projects = projects;
        return this;
    }

    public List<TreeNode> build() {
        // Only the root uses databaseKey; every descendant derives its key with nodeKey from this
        // key's database id.
        final TreeNodeKey id = TreeNodeKey.databaseKey(this.databaseId);
        final TreeNode thisNode = TreeNode.builder()
                .id(id)
                .name(this.name)
                .addAllConfigurationInfo(getConfigs())
                .type(NodeType.DATABASE)
                .build();
        final List<TreeNode> projectNodes = Arrays.stream(projects)
                .map(p -> p.build(id))
                .flatMap(List::stream)
                .collect(Collectors.toList());
        final List<TreeNode> result = new ArrayList<>();
        result.add(thisNode);
        result.addAll(projectNodes);
        return result;
    }

    private List<ConfigurationInfo> getConfigs() {
        return Arrays.stream(projects).map(ProjectBuilder::getConfigs)
                .flatMap(List::stream).collect(Collectors.toList());
    }
}
