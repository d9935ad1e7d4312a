/*
 * Describes one measurement task as an immutable value whose implementation, builder and JSON
 * mapping are generated into ImmutableTask. Each attribute carries JSON views: configuration info
 * and the user-defined unit appear only in the internal view, the other attributes in both views,
 * and the derived job id and vibration flag stay out of JSON.
 */
package com.pritenix.ovr.task.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.OVRJsonViews;
import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.NodeWithConfigurationInfo;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.Optional;
import java.util.SortedSet;

import javax.annotation.Nullable;

import org.immutables.value.Value;

@JsonView({OVRJsonViews.Internal.class, OVRJsonViews.Public.class})
@JsonSerialize(as = ImmutableTask.class)
@JsonDeserialize(as = ImmutableTask.class)
@Value.Style(jdkOnly = true)
@Value.Immutable
public abstract class Task implements NodeWithConfigurationInfo {

    public static class Builder extends ImmutableTask.Builder {
    }

    public static Builder builder() {
        return new Builder();
    }

    // Kept sorted by the elements' natural order, and may be null.
    @JsonView(OVRJsonViews.Internal.class)
    @Override
    @Nullable
    @Value.NaturalOrder
    public abstract SortedSet<ConfigurationInfo> getConfigurationInfo();

    // Used when no id is set on the builder, giving a key parsed from a fixed text.
    @Value.Default
    public TaskResultKey getId() { return TaskResultKey.parse("0_0:0"); }

    @JsonView({OVRJsonViews.Internal.class, OVRJsonViews.Public.class})
    public abstract Optional<TaskMeasurementKindType> getKindOfMeasurement();

    @JsonView({OVRJsonViews.Internal.class, OVRJsonViews.Public.class})
    public abstract String getName();

    @JsonView({OVRJsonViews.Internal.class, OVRJsonViews.Public.class})
    @Nullable
    public abstract Quantity getQuantity();

    @JsonView({OVRJsonViews.Internal.class, OVRJsonViews.Public.class})
    public abstract Optional<SingleType> getSingleType();

    @JsonView(OVRJsonViews.Internal.class) // Not part of public API
    public abstract Optional<QuantityUnitAndPrecision> getUserDefinedUnit();

    // Derived from the job part of the id.
    @JsonIgnore
    public TreeNodeKey getTaskJobId() {
        return getId().getJobId();
    }

    // A null quantity counts as not vibration instead of throwing.
    @JsonIgnore
    public boolean isVibration() {
        Quantity quantity = getQuantity();
        return quantity != null && quantity.isVibration();
    }

}
