/*
 * Models the broker connection status payload as an immutable value with snake_case JSON keys,
 * read and written through the generated immutable class.
 */
package com.pritenix.ovr.mqtt.external.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import javax.annotation.Nullable;

import org.immutables.value.Value;

@Value.Immutable(builder = false)
@Value.Style(jdkOnly = true)
@JsonSerialize(as = ImmutableBrokerConnectionStatusMessage.class)
@JsonDeserialize(as = ImmutableBrokerConnectionStatusMessage.class)
public abstract class BrokerConnectionStatusMessage {

    @JsonProperty("connection_status")
    @Value.Parameter
    public abstract ConnectionStatus getConnectionStatus();

    /**
     * Applies when a message arrives without a version, so such a message reports 1.0.0.
     */
    @JsonProperty("version")
    @Value.Default
    public String getVersion() { return "1.0.0"; }

    /**
     * Left out of serialized JSON when null instead of written as null.
     */
    @JsonProperty("system_info")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @Nullable
    @Value.Parameter
    public abstract DeviceSystemInfo getSystemInfo();

    /**
     * Derived from the status and kept out of JSON, so it adds no property.
     */
    @JsonIgnore
    public boolean isOnline() {
        return this.getConnectionStatus() == ConnectionStatus.ONLINE;
    }
}
