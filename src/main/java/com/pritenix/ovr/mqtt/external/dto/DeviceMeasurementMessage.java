/*
 * Carries a batch of device measurements that share one timestamp and a reference id, deserialized
 * through the generated immutable class.
 */
package com.pritenix.ovr.mqtt.external.dto;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.OffsetDateTime;
import java.util.List;

import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonSerialize(as = ImmutableDeviceMeasurementMessage.class)
@JsonDeserialize(as = ImmutableDeviceMeasurementMessage.class)
public abstract class DeviceMeasurementMessage {
    public abstract OffsetDateTime getTs();

    /**
     * Also accepts the snake_case key db_id_ref when reading JSON, alongside the normal property
     * name.
     */
    @JsonAlias(value = {"db_id_ref"})
    public abstract Long getDbIdRef();

    public abstract List<DeviceMeasurement> getMeasurements();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Exposes the generated builder under this type's name.
     */
    public static class Builder extends ImmutableDeviceMeasurementMessage.Builder {}
}
