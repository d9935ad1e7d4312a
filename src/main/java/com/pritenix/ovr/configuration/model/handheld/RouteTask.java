/*
 * Value interface for a route task, from which Immutables generates ImmutableRouteTask.
 */
package com.pritenix.ovr.configuration.model.handheld;

import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
public interface  RouteTask{

    Long getMeasLocationId();
    Long getTaskId();
    String getName();
    Long getMeasSetupId();
    Optional<Long> getSensorId();
    /**
     * A builder that never sets this yields false.
     */
    @Value.Default
    default boolean getSpmNormalized(){return false;}

    static Builder builder() {
        return new Builder();
    }

    /**
     * Other builder subclasses are rejected by the ImmutableRouteTask.Builder constructor.
     */
    public class Builder extends ImmutableRouteTask.Builder { }

}
