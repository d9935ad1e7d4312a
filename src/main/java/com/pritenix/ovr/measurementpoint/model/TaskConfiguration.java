/*
 * Describes a task's configuration (key, name, unit, precision, optional subtype, recalculation
 * flag); Jackson reads and writes it as ImmutableTaskConfiguration, and instances come from the
 * nested Builder, whose build() throws unless every attribute except subtype was set.
 */
package com.pritenix.ovr.measurementpoint.model;

import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.OVRJsonViews;
import com.pritenix.ovr.task.model.TaskResultKey;

import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
@JsonSerialize(as = ImmutableTaskConfiguration.class)
@JsonDeserialize(as = ImmutableTaskConfiguration.class)
@JsonView({OVRJsonViews.Internal.class, OVRJsonViews.Public.class})
public interface TaskConfiguration {

    TaskResultKey getId();

    String getName();

    String getUnit();

    int getPrecision();

    Optional<String> getSubtype();

    boolean getNeedsRecalculation();

    static Builder builder() {
        return new Builder();
    }

    // ImmutableTaskConfiguration.Builder's constructor throws for any instance that is not this
    // subclass, so builders must be created through this type.
    class Builder extends ImmutableTaskConfiguration.Builder {
    }
}
