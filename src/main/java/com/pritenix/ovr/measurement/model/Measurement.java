package com.pritenix.ovr.measurement.model;

import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.OVRJsonViews;
import com.pritenix.ovr.mqtt.external.dto.DeviceMeasurement;
import com.pritenix.ovr.mqtt.external.dto.DeviceMeasurementKey;
import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.OffsetDateTime;
import java.util.Optional;

import org.immutables.value.Value;

/**
 * A single measurement for one task
 */
@JsonView(OVRJsonViews.Internal.class)
@JsonSerialize(as = ImmutableMeasurement.class)
@JsonDeserialize(as = ImmutableMeasurement.class)
@Value.Style(jdkOnly = true)
@Value.Immutable
public abstract class Measurement implements Serializable {

    /**
     * The task this measurement belongs to
     */

    public abstract TaskResultKey getId();

    /**
     * The measurement value
     */

    public abstract BigDecimal getValue();

    /**
     * Status of the measurement if available
     */

    public abstract Optional<MeasurementStatus> getStatus();

    /**
     * The timestamp of this measurement
     */

    public abstract OffsetDateTime getTimestamp();

    /**
     * Normalize the value to 5 decimal places. DecimalPlaces are cut off at the 6th position
     * with half value round up similar to the traditional {@link java.math.RoundingMode#HALF_UP}
     *
     * @return The new normalized Measurement
     */
    public Measurement roundValue() {
        // Rounds to 5 decimal places, for example 1.234565 becomes 1.23457 and 2.5 becomes
        // 2.50000; the scale change alone makes the result unequal to the original.
        return ImmutableMeasurement.builder().from(this)
                .value(this.getValue().setScale(5, RoundingMode.HALF_UP))
                .build();
    }

        /**
     * Transforms a {@link DeviceMeasurement} to a {@link Measurement}
     * @param databaseId ID of Database, part of the {@link TaskResultKey}
     * @param timestamp Timestamp of the MQTT Measurement Message, payload timestamp is used when not available from {@link DeviceMeasurement}.
     * @param deviceMeasurement The DeviceMeasurement DTO from MQTT
     *
     * @return The new domain object {@link Measurement}
     */
    public static Measurement fromDeviceMeasurement(long databaseId, OffsetDateTime timestamp, DeviceMeasurement deviceMeasurement) {
        DeviceMeasurementKey deviceMeasurementId = deviceMeasurement.getId();
        long treeNode = deviceMeasurementId.getTreeNode();
        Optional<Long> taskId = deviceMeasurementId.getTaskId();

        Optional<OffsetDateTime> ts = deviceMeasurement.getTs();

        BigDecimal value;
        // A missing value is accepted only for SK or UM, and is then stored as zero. A missing
        // status counts as OK and is rejected.
        if (deviceMeasurement.getValue().isPresent()) {
            value = deviceMeasurement.getValue().get();
        } else {
            MeasurementStatus status = deviceMeasurement.getStatus().orElse(MeasurementStatus.OK);
            if (status == MeasurementStatus.SK || status == MeasurementStatus.UM) {
                value = BigDecimal.ZERO;
            } else {
                throw new IllegalArgumentException("Value can only be null, if status is SK or UM");
            }
        }

        // The key combines database id and tree node, plus the task id when present. The device
        // status is passed through as is, and the payload timestamp wins over the message
        // timestamp.
        return builder()
                .id(TaskResultKey.of(TreeNodeKey.nodeKey(databaseId, treeNode), taskId))
                .status(deviceMeasurement.getStatus())
                .value(value)
                .timestamp(ts.orElse(timestamp))
                .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends ImmutableMeasurement.Builder {
    }
}
