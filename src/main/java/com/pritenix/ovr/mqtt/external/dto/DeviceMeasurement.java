/*
 * Describes one reading keyed by a DeviceMeasurementKey, with value, status and timestamp each
 * optional; JSON goes through the generated immutable class, whose builder requires only the id.
 */
package com.pritenix.ovr.mqtt.external.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.measurement.model.MeasurementStatus;

import java.math.BigDecimal;
import java.time.OffsetDateTime;
import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonSerialize(as = ImmutableDeviceMeasurement.class)
@JsonDeserialize(as = ImmutableDeviceMeasurement.class)
public abstract class DeviceMeasurement {
    public abstract DeviceMeasurementKey getId();
    public abstract Optional<BigDecimal> getValue();
    public abstract Optional<MeasurementStatus> getStatus();
    public abstract Optional<OffsetDateTime> getTs();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Subclassing the generated builder is what makes new DeviceMeasurement.Builder() legal, since
     * the generated constructor rejects any other instance.
     */
    public static class Builder extends ImmutableDeviceMeasurement.Builder {}
}
