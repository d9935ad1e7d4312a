/*
 * Immutable value holding the flat list of all tree nodes. It is serialized and deserialized
 * through the generated implementation.
 */
package com.pritenix.ovr.tree.model;

import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.OVRJsonViews;

import java.util.List;

import org.immutables.value.Value;

/**
 * The whole tree as it is stored in the tree file.
 */
@JsonSerialize(as = ImmutableTree.class)
@JsonDeserialize(as = ImmutableTree.class)
@Value.Style(jdkOnly = true)
@Value.Immutable
public abstract class Tree {

    /**
     * The public subclass lets callers build a tree through builder without naming the generated
     * class.
     */
    public static class Builder extends ImmutableTree.Builder {}

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The nodes appear only in the internal JSON view.
     */
    @JsonView(OVRJsonViews.Internal.class)
    public abstract List<TreeNode> getNodes();
}
