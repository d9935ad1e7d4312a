/*
 * Immutable container for the anchor list that repositories load and save as a single JSON
 * document.
 */
package com.pritenix.ovr.anchor.repository;

import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.OVRJsonViews;
import com.pritenix.ovr.anchor.model.Anchor;

import java.util.List;

import org.immutables.value.Value;

@Value.Style(jdkOnly = true)
@Value.Immutable
@JsonSerialize(as = ImmutableAnchorWrapper.class)
@JsonDeserialize(as = ImmutableAnchorWrapper.class)
public abstract class AnchorWrapper {
    public static class Builder extends ImmutableAnchorWrapper.Builder {}

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only in the Internal view, so readers and writers using that view include the list and a
     * Public-view write leaves it out.
     */
    @JsonView(OVRJsonViews.Internal.class)
    public abstract List<Anchor> getAnchors();
}
