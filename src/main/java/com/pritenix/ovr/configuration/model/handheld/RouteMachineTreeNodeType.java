/*
 * Lists the kinds of route machine tree nodes, each marked as navigable or not.
 */
package com.pritenix.ovr.configuration.model.handheld;

public enum RouteMachineTreeNodeType {

    /**
     * The first five constants are navigable; the remaining seven are not.
     */
    LOCATION(true),
    MACHINE_TRAIN(true),
    MACHINE(true),
    MEASLOCATION(true),
    PLANE(true),
    POSITION(false),
    TRIAX(false),
    NODECODES(false),
    DESCRIPTION(false),
    FIX_SENSOR(false),
    KIND_SPEED_MEASLOCATION(false),
    REP_INTERVAL(false);

    private final boolean navigable;

    public boolean isNavigable() {
        return navigable;
    }

    RouteMachineTreeNodeType(boolean navigable) {
        this.navigable = navigable;
    }
}
