/*
 * Value interface for one node of a route machine tree, holding an id, name, node type and parent
 * id, from which the Immutables processor generates the immutable class.
 */
package com.pritenix.ovr.configuration.model.handheld;

import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
public interface  RouteMachineTreeNode{

    Long getNodeId();
    String getName();

    RouteMachineTreeNodeType getType();
    /**
     * Empty when the node has no parent.
     */
    Optional<Long> getParentId();

    static RouteMachineTreeNode.Builder builder() {
        return new RouteMachineTreeNode.Builder();
    }

    public class Builder extends ImmutableRouteMachineTreeNode.Builder { }

}
