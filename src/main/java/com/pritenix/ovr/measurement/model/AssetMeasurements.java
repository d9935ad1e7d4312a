package com.pritenix.ovr.measurement.model;

import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.OVRJsonViews;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.List;

import org.immutables.value.Value;

/**
 * All measurements for a given asset with all sub-measurement locations and all its tasks
 */
@JsonView(OVRJsonViews.Internal.class)
@JsonSerialize(as = ImmutableAssetMeasurements.class)
@JsonDeserialize(as = ImmutableAssetMeasurements.class)
@Value.Style(jdkOnly = true)
@Value.Immutable
public interface AssetMeasurements {

    /**
     * The asset id these measurements belong to
     */

    TreeNodeKey getAssetId();

    /**
     * The accumulated status of this asset
     */

    MeasurementStatus getStatus();

    /**
     * The list of all measurements for this asset
     */

    List<MeasurementLocation> getMeasurementLocations();

    /**
     * Returns the nested Builder so callers get the subclass type expected by the generated
     * builder.
     */
    static Builder builder() {
        return new Builder();
    }

    /**
     * The generated builder rejects direct use; this subclass is the only permitted entry point.
     */
    class Builder extends ImmutableAssetMeasurements.Builder {
    }
}
