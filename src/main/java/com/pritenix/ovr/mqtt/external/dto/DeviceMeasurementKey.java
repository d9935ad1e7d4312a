/*
 * Identifies a measurement by a tree node and an optional task id, and round-trips through JSON as
 * a plain string via parse and asString.
 */
package com.pritenix.ovr.mqtt.external.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;
import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
public abstract class DeviceMeasurementKey {
    public static DeviceMeasurementKey of(long treeNode, Optional<Long> taskId) {
        return ImmutableDeviceMeasurementKey.of(treeNode, taskId);
    }

    @Value.Parameter
    public abstract long getTreeNode();

    @Value.Parameter
    public abstract Optional<Long> getTaskId();

    // Accepts "treeNode" or "treeNode:taskId"
    @JsonCreator
    public static  DeviceMeasurementKey parse(String id) {
        Objects.requireNonNull(id, "Can not parse MeasurementsKey from null");
        if (id.isEmpty()) {
            throw new IllegalArgumentException("Can not parse MeasurementsKey from empty string");
        }
        // split drops trailing empty parts, so "5:" yields one part and parses as node 5 with no
        // task, while "5:6:7" gives three parts and is rejected.
        String[] splitted = id.split(":");
        if (splitted.length != 1 && splitted.length != 2) {
            throw new IllegalArgumentException("Can not parse string " + id + " to MeasurementsKey");
        }
        // Non-numeric parts throw NumberFormatException from Long.parseLong.
        long treeNode = Long.parseLong(splitted[0]);
        Optional<Long> taskId = Optional.empty();
        if (splitted.length == 2) {
            taskId = Optional.of(Long.parseLong(splitted[1]));
        }

        return DeviceMeasurementKey.of(treeNode, taskId);
    }

    @JsonValue
    public String asString() {
        // Inverse of parse: node 5 with task 6 gives "5:6", and with no task just "5".
        return this.getTreeNode() + this.getTaskId().map(taskId -> ":" + taskId).orElse("");
    }
}
