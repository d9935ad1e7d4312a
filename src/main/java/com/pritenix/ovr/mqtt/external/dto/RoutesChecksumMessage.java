package com.pritenix.ovr.mqtt.external.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Set;

import org.immutables.value.Value;

/**
 * Jackson reads and writes this abstract type through its immutable implementation.
 */
@JsonSerialize(as = ImmutableRoutesChecksumMessage.class)
@JsonDeserialize(as = ImmutableRoutesChecksumMessage.class)
@Value.Style(jdkOnly = true)
@Value.Immutable
public abstract class RoutesChecksumMessage {

    /**
     * The array of processed routes that should contain:
     * - the route id in the OVR side (route_id)
     * - the route compile time in the OVR side (route_ctime)
     * - the checksum of the route in the OVR side (checksum)
     * @return set of the processed routes list
     */
    @JsonProperty("routes")
    public abstract Set<ProcessedRoute> getProcessedRoute();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The immutable Builder constructor rejects any instance that is not this subclass, so this is
     * the only way to build one.
     */
    public static class Builder extends ImmutableRoutesChecksumMessage.Builder {

    }
}
