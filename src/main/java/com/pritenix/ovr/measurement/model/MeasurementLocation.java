package com.pritenix.ovr.measurement.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.OVRJsonViews;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.List;

import org.immutables.value.Value;

/**
 * Groups the measurements of one location; its measurements appear in JSON under "tasks".
 */
@JsonView(OVRJsonViews.Internal.class)
@JsonSerialize(as = ImmutableMeasurementLocation.class)
@JsonDeserialize(as = ImmutableMeasurementLocation.class)
@Value.Style(jdkOnly = true)
@Value.Immutable
public interface MeasurementLocation {

    /**
     * The measurement location id these measurements belong to
     */

    TreeNodeKey getMeasurementLocationId();

    /**
     * The accumulated status of this measurement location
     */

    MeasurementStatus getLocationStatus();

    /**
     * The list of all measurements for this measurement location
     */
    @JsonProperty("tasks")
    List<Measurement> getMeasurements();

    /**
     * Returns the nested Builder so callers never instantiate the generated builder directly.
     */
    static MeasurementLocation.Builder builder() {
        return new Builder();
    }

    class Builder extends ImmutableMeasurementLocation.Builder {
    }
}
