/*
 * Immutable key for a value statistic: task result plus day slot and hour slot. builder() returns
 * the subclass that the generated builder's constructor insists on.
 */
package com.pritenix.ovr.statistics.model;

import com.pritenix.ovr.task.model.TaskResultKey;

import org.immutables.value.Value;

@Value.Immutable
public interface ValueStatisticKey {
    TaskResultKey getTaskResultKey();

    long getDayBucket();

    int getHourBucket();

    static Builder builder(){
        return new Builder();
    }
    public static class Builder extends ImmutableValueStatisticKey.Builder{
        
    }
}
