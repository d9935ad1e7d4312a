/*
 * Holds per-status measurement counts for a tree node. Immutables generates the concrete class and
 * builder, and Jackson serializes through that class. getStatus reports the most severe non-zero
 * count, add merges two models under a given id, and derived totals and a rounded good percentage
 * are exposed as extra JSON properties.
 */
package com.pritenix.ovr.status.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.measurement.model.MeasurementStatus;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import org.immutables.value.Value;

@Value.Immutable
@JsonSerialize(as = ImmutableStatusModel.class)
public abstract class StatusModel {

    /**
     * The check order sets severity as OFF, then SE, A, W and OK; for example, 5 OK and 1 warning
     * gives W, and all-zero counts give UM.
     */
    public MeasurementStatus getStatus() {
        if (getCountOff() > 0)
            return MeasurementStatus.OFF;
        if (getCountSensorError() > 0)
            return MeasurementStatus.SE;
        if (getCountAlarm() > 0)
            return MeasurementStatus.A;
        if (getCountWarning() > 0)
            return MeasurementStatus.W;
        if (getCountOK() > 0)
            return MeasurementStatus.OK;
        return MeasurementStatus.UM;
    }

    /**
     * The ids of both inputs are dropped in favour of the given id, and every count is summed; all
     * six setters are needed, or build throws IllegalStateException.
     */
    public StatusModel add(TreeNodeKey id, StatusModel other) {
        return StatusModel.builder()
                .id(id)
                .countOK(other.getCountOK() + getCountOK())
                .countWarning(other.getCountWarning() + getCountWarning())
                .countSensorError(other.getCountSensorError() + getCountSensorError())
                .countAlarm(other.getCountAlarm() + getCountAlarm())
                .countOff(other.getCountOff() + getCountOff())
                .build();
    }

    public abstract TreeNodeKey getId();

    @JsonProperty("count_good")
    public abstract long getCountOK();

    @JsonProperty("count_warning")
    public abstract long getCountWarning();

    @JsonProperty("count_alarm")
    public abstract long getCountAlarm();

    /**
     * Sensor-error and off counts are hidden individually and appear in JSON only as their sum in
     * count_system_issues.
     */
    @JsonIgnore
    public abstract long getCountSensorError();

    @JsonIgnore
    public abstract long getCountOff();

    @JsonProperty("count_system_issues")
    public long getCountError() {
        return getCountSensorError() + getCountOff();
    }

    @JsonProperty("count_total")
    public long getCountTotal() {
        // Adds all five counts, with sensor errors and off included through getCountError.
        return getCountError() + getCountOK() + getCountAlarm() + getCountWarning();
    }

    @JsonProperty("percentage_good")
    public long getPercentageGood() {
        // An empty model reports 0 instead of dividing by zero.
        if (getCountTotal() == 0) return 0;
        // For example, 2 OK out of 3 in total gives 66.67, which rounds to 67.
        return Math.round(((double) getCountOK() / (double) getCountTotal() * 100));
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Needed because the generated builder's constructor throws unless the instance is a
     * StatusModel.Builder.
     */
    public static class Builder extends ImmutableStatusModel.Builder {
    }
}
