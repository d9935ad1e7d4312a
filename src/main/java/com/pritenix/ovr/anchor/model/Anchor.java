/*
 * Immutable value linking a measurement location key to a target point and a card point. Jackson
 * reads and writes it through ImmutableAnchor in both views.
 */
package com.pritenix.ovr.anchor.model;

import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.OVRJsonViews;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import org.immutables.value.Value;

@Value.Style(jdkOnly = true)
@Value.Immutable
@JsonSerialize(as = ImmutableAnchor.class)
@JsonDeserialize(as = ImmutableAnchor.class)
@JsonView({OVRJsonViews.Internal.class, OVRJsonViews.Public.class})
public interface Anchor {
    TreeNodeKey getMeasurementLocationId();

    Point getPositionTarget();

    Point getPositionCard();

    static Builder builder() {
        return new Builder();
    }

    // The generated builder's constructor throws unless it is this subclass, so new instances must
    // come from here.
    class Builder extends ImmutableAnchor.Builder {}
}
