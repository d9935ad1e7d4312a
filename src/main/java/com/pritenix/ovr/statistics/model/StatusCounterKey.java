/*
 * Immutable key grouping status counts by asset, status and hour-of-day bucket; the builder adds a
 * helper that derives the bucket from a timestamp.
 */
package com.pritenix.ovr.statistics.model;

import com.pritenix.ovr.measurement.model.MeasurementStatus;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.time.OffsetDateTime;

import org.immutables.value.Value;

@Value.Immutable
public interface StatusCounterKey {
    TreeNodeKey getAssetId();

    int getBucket();

    MeasurementStatus getStatus();

    static Builder builder(){
        return new Builder();
    }

    class Builder extends ImmutableStatusCounterKey.Builder {
        public Builder bucket(OffsetDateTime ts){
            // Only the hour, 0 to 23, is kept, so the same hour on different days gives the same
            // bucket.
            bucket(ts.getHour());
            return this;
        }
    }
}
