package com.pritenix.ovr.mqtt.external.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.LocalDateTime;

import org.immutables.value.Value;

/**
 * Represents already processed route in OVR, containing
 * the route's id in the OVR side, its compile time and its checksum.
 */
@JsonSerialize(as = ImmutableProcessedRoute.class)
@JsonDeserialize(as = ImmutableProcessedRoute.class)
@Value.Style(jdkOnly = true)
@Value.Immutable
public abstract class ProcessedRoute {

    /**
     * @return the id of the route in the OVR side
     */
    @JsonProperty("route_id")
    public abstract Long getRouteId();

    /**
     * @return the route compile time in the OVR side
     */
    @JsonProperty("route_ctime")
    public abstract LocalDateTime getRouteCompileTime();

    /**
     * @return the checksum of the processed route.
     */
    public abstract Long getChecksum();


    public static Builder builder() {
        return new Builder();
    }

    /**
     * Empty subclass so callers can write ProcessedRoute.builder() and keep the abstract type's
     * name.
     */
    public static class Builder extends ImmutableProcessedRoute.Builder {

    }
}
