package com.pritenix.ovr.measurementpoint.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.OVRJsonViews;
import com.pritenix.ovr.anchor.model.Anchor;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.List;
import java.util.Optional;

import org.immutables.value.Value;

/**
 * ImmutableMeasurementPoint is the generated implementation. Jackson serializes and deserializes
 * through it, and jdkOnly keeps the generated code to JDK collections.
 */
@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonSerialize(as = ImmutableMeasurementPoint.class)
@JsonDeserialize(as = ImmutableMeasurementPoint.class)
@JsonView(OVRJsonViews.Public.class)
public abstract class MeasurementPoint {
    /**
     * Public builder type for callers. It adds nothing to the generated builder.
     */
    public static class Builder extends ImmutableMeasurementPoint.Builder {

    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * ID of the measurement point, based on the key id of the corresponding TreeNode.
     *
     * @return id of measurement point
     */
    @JsonView(OVRJsonViews.Public.class)
    public abstract TreeNodeKey getId();

    /**
     * Get name of the measurement point
     *
     * @return name of the measurement point
     */
    @JsonView(OVRJsonViews.Public.class)
    public abstract String getName();

    /**
     * Get anchor of the measurement card.
     *
     * @return anchor of the measurement card
     */
    @JsonView(OVRJsonViews.Public.class)
    public abstract Optional<Anchor> getCardAnchor();

    /**
     * Get task list for measurement point.
     *
     * @return task list for measurement point
     */
    @JsonView(OVRJsonViews.Public.class)
    public abstract List<TaskConfiguration> getTasks();

    /**
     * Defaults to true when the builder does not set it. It is excluded from JSON, so a value set
     * here never survives a round trip and always comes back true.
     */
    @JsonIgnore
    @Value.Default
    public boolean isVibration() {
        return true;
    }
}
