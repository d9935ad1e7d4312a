/*
 * Ties a task result key to a unit-and-precision value as an immutable type, using the generated
 * ImmutableUserDefinedUnit for JSON in both directions and in both views.
 */
package com.pritenix.ovr.task.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.OVRJsonViews;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import org.immutables.value.Value;

@JsonView({OVRJsonViews.Internal.class, OVRJsonViews.Public.class})
@JsonSerialize(as = ImmutableUserDefinedUnit.class)
@JsonDeserialize(as = ImmutableUserDefinedUnit.class)
@Value.Style(jdkOnly = true)
@Value.Immutable
public abstract class UserDefinedUnit {

    // The generated builder's constructor throws unless it is this subclass; build requires both
    // id and unitAndPrecision, or throws IllegalStateException naming the missing ones.
    public static class Builder extends ImmutableUserDefinedUnit.Builder { }

    public static Builder builder() {
        return new Builder();
    }

    public abstract TaskResultKey getId();
    public abstract QuantityUnitAndPrecision getUnitAndPrecision();

    // Derived from the id and excluded from JSON: the job id part of the key.
    @JsonIgnore
    public TreeNodeKey getJobId() {
        return getId().getJobId();
    }
}
