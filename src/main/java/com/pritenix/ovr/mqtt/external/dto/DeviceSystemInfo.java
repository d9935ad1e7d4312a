/*
 * Holds a device's measurement configuration checksum, written to and read from JSON under the key
 * measure_cfg_checksum through the generated immutable class.
 */
package com.pritenix.ovr.mqtt.external.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

/**
 * The builder method here extends the generated builder.
 */
@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonSerialize(as = ImmutableDeviceSystemInfo.class)
@JsonDeserialize(as = ImmutableDeviceSystemInfo.class)
public abstract class DeviceSystemInfo {
    /**
     * Marked as a parameter so the checksum can also be passed positionally to the generated
     * factory.
     */
    @Value.Parameter
    @JsonProperty("measure_cfg_checksum")
    public abstract long getConfigChecksum();

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends ImmutableDeviceSystemInfo.Builder {}
}
