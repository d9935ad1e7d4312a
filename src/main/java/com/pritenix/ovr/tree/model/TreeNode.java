package com.pritenix.ovr.tree.model;

import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.OVRJsonViews;
import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.NodeType;
import com.pritenix.ovr.configuration.model.NodeWithConfigurationInfo;

import java.util.Optional;
import java.util.SortedSet;

import org.immutables.value.Value;

/**
 * A node of the tree (database, project, location, asset, machine, point or job), stored in the
 * tree file.
 */
@JsonView({OVRJsonViews.Internal.class, OVRJsonViews.Public.class})
@JsonSerialize(as = ImmutableTreeNode.class)
@JsonDeserialize(as = ImmutableTreeNode.class)
@Value.Style(jdkOnly = true)
@Value.Immutable
public abstract class TreeNode implements NodeWithConfigurationInfo {

    public static class Builder extends ImmutableTreeNode.Builder {
    }

    public static Builder builder() {
        return new Builder();
    }

    // Unique within the tree; it also names the node's image folder.
    public abstract TreeNodeKey getId();

    /**
     * Empty for the database roots.
     */
    public abstract Optional<TreeNodeKey> getParentId();

    public abstract String getName();

    public abstract NodeType getType();

    // NaturalOrder keeps the set sorted by ConfigurationInfo's compareTo, and entries that compare
    // equal are kept once.
    @Override
    @Value.NaturalOrder
    public abstract SortedSet<ConfigurationInfo> getConfigurationInfo();

    /**
     * New nodes are visible; hidden assets are kept with false.
     */
    @Value.Default
    public boolean visible() {
        // A stored node without the flag is read as visible.
        return true;
    }
}
