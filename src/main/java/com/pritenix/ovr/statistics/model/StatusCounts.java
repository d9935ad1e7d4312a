/*
 * Immutable per-asset totals of alarm, warning and system-event counts. Jackson reads and writes
 * it through the generated ImmutableStatusCounts class, because the interface itself cannot be
 * instantiated.
 */
package com.pritenix.ovr.statistics.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import org.immutables.value.Value;

@JsonSerialize( as = ImmutableStatusCounts.class )
@JsonDeserialize( as = ImmutableStatusCounts.class )
@Value.Immutable
public interface StatusCounts {
    TreeNodeKey getAssetId();

    int getAlarmCounts();

    int getWarningCounts();

    int getSystemEventCounts();

    static Builder builder(){
        return new Builder();
    }

    class Builder extends ImmutableStatusCounts.Builder{
    }
}
