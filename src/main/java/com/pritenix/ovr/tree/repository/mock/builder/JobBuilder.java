/*
 * Makes a single JOB leaf under a point, with no children and no configuration of its own; it
 * receives the one ConfigurationInfo of the point that builds it.
 */
package com.pritenix.ovr.tree.repository.mock.builder;

import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.NodeType;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.model.TreeNodeKey;

public class JobBuilder {
    private final long nodeId;
    private final String name;

    public JobBuilder(long nodeId, String name) {
        this.nodeId = nodeId;
        this.name = name;
    }

    /**
     * Returns one node rather than a list, so PointBuilder maps its jobs without flattening.
     */
    TreeNode build(TreeNodeKey parentId, ConfigurationInfo configInfo) {
        final TreeNodeKey id = TreeNodeKey.nodeKey(parentId.getDatabaseId(), this.nodeId);
        return TreeNode.builder()
                .id(id)
                .parentId(parentId)
                .addConfigurationInfo(configInfo)
                .name(this.name)
                .type(NodeType.JOB)
                .build();
    }
}
