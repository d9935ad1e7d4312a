/*
 * Immutable counter of status events for one hour, created with of(timestamp, count); each
 * increment returns a new counter instead of changing this one.
 */
package com.pritenix.ovr.statistics.model;

import java.io.Serializable;
import java.time.OffsetDateTime;

import org.immutables.value.Value;

@Value.Immutable(builder = false)
public abstract class StatusCounter implements Serializable {
    public static StatusCounter newCounter(OffsetDateTime timestamp){
        return ImmutableStatusCounter.of(timestamp, 1);
    }

    @Value.Parameter
    public abstract OffsetDateTime getLastUpdate();

    @Value.Parameter
    public abstract int getCount();

    public StatusCounter increment(OffsetDateTime timestamp){
        int newCount = getCount();
        // The count continues only on the same local date and hour, and otherwise restarts at 1:
        // count 3 at 10:05 becomes 4 at 10:40 but 1 at 11:00.
        if(getLastUpdate().toLocalDate().equals(timestamp.toLocalDate()) && getLastUpdate().getHour() == timestamp.getHour()){
            newCount++;
        }else {
            newCount = 1;
        }
        return ImmutableStatusCounter.of(timestamp, newCount);
    }
}
