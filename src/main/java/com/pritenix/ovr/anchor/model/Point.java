/*
 * Immutable integer x and y coordinate pair, serialized through ImmutablePoint in both views.
 */
package com.pritenix.ovr.anchor.model;

import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.OVRJsonViews;

import org.immutables.value.Value;

@Value.Style(jdkOnly = true)
@Value.Immutable
@JsonSerialize(as = ImmutablePoint.class)
@JsonDeserialize(as = ImmutablePoint.class)
@JsonView({OVRJsonViews.Internal.class, OVRJsonViews.Public.class})
public interface Point {
    int getX();
    int getY();

    static Builder builder() {
        return new Builder();
    }

    // Builder subclass required by the generated builder, as for Anchor.
    class Builder extends ImmutablePoint.Builder {}
}
