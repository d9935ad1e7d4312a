/*
 * Builds a POINT node followed by one JOB node per job, all sharing the single ConfigurationInfo
 * chosen through configInfo. MachineBuilder.getConfigs also reads that configuration, and this is
 * how ancestors gather their lists, so configInfo must be called before the tree is built.
 */
package com.pritenix.ovr.tree.repository.mock.builder;

import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.NodeType;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.tree.repository.mock.MockConfigurationInfos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class PointBuilder {
    private final long pointId;
    private final String name;
    /**
     * Null until configInfo is called; it is not final because the fluent setter fills it after
     * construction.
     */
    private ConfigurationInfo configInfo;
    private JobBuilder[] jobs = {};

    PointBuilder(long pointId, String name) {
        this.pointId = pointId;
        this.name = name;
    }

    public PointBuilder jobs(JobBuilder... jobs) {
        this.jobs = jobs;
        return this;
    }

    public PointBuilder configInfo(MockConfigurationInfos configInfo) {
        // Resolves the enum immediately, so the point keeps the ConfigurationInfo built at this
        // moment rather than the enum constant.
        this.configInfo = configInfo.getConfigurationInfo();
        return this;
    }

    ConfigurationInfo getConfigInfo() {
        return configInfo;
    }

    List<TreeNode> build(TreeNodeKey parentId) {
        final TreeNodeKey id = TreeNodeKey.nodeKey(parentId.getDatabaseId(), this.pointId);
        final TreeNode thisNode = TreeNode.builder()
                .id(id)
                .name(this.name)
                .addConfigurationInfo(this.configInfo)
                .parentId(parentId)
                .type(NodeType.POINT)
                .build();
        final List<TreeNode> result = new ArrayList<>();
        // Every job receives the same configuration object as the point, passed from this field.
        final List<TreeNode> jobNodes = Arrays.stream(jobs)
                .map(j -> j.build(id, configInfo))
                .collect(Collectors.toList());
        result.add(thisNode);
        result.addAll(jobNodes);
        return result;
    }
}
