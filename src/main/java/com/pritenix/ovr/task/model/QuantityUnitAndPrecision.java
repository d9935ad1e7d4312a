/*
 * Pairs a unit string with an integer precision as an immutable value with no builder, read and
 * written as JSON through its generated class, and only in the internal view.
 */
package com.pritenix.ovr.task.model;

import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.OVRJsonViews;

import org.immutables.value.Value;

@Value.Immutable(builder = false)
@JsonSerialize(as = ImmutableQuantityUnitAndPrecision.class)
@JsonDeserialize(as = ImmutableQuantityUnitAndPrecision.class)
@JsonView(OVRJsonViews.Internal.class)
public interface QuantityUnitAndPrecision {

    /**
     * Arguments follow the parameter order: unit, then precision.
     */
    static QuantityUnitAndPrecision of(String unit, int precision) {
        return ImmutableQuantityUnitAndPrecision.of(unit, precision);
    }

    @Value.Parameter
    String getUnit();

    @Value.Parameter
    int getPrecision();
}
