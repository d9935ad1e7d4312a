/*
 * Builds ValueStatisticKey values that place a task result into a rotating day slot and its hour
 * of day, so the same keys recur every storageIntervalInDays days. The interval comes from Spring
 * configuration, and day slots go through a small cache.
 */
package com.pritenix.ovr.statistics.model;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.pritenix.ovr.task.model.TaskResultKey;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ValueStatisticKeyFactory {
    private final int storageIntervalInDays;

    public ValueStatisticKeyFactory(@Value("${statistical.key.storage.intervalInDays}") int storageIntervalInDays) {
        this.storageIntervalInDays = storageIntervalInDays;
    }

    private static final OffsetDateTime BASE_DATE = OffsetDateTime.of(2018,1,1,0,0,0,0, ZoneOffset.UTC);

    public int getStorageIntervalInDays() {
        return storageIntervalInDays;
    }

    /**
     * The cache is keyed by the full timestamp rather than the date, so only an identical
     * OffsetDateTime is a hit; at most three entries are kept.
     */
    private LoadingCache<OffsetDateTime, Long> dayBuckets = CacheBuilder.newBuilder()
            .maximumSize(3)
            .build(
                    new CacheLoader<OffsetDateTime, Long>() {
                        @Override
                        public Long load(OffsetDateTime dateKey) throws Exception {
                            long elapsedDays = ChronoUnit.DAYS.between(BASE_DATE, dateKey);
                            // Example: with interval 7 and 9 whole days since the base date, (9 +
                            // 1) % 7 = 3, and slots run from 0 to interval minus 1. Timestamps
                            // before the base date give negative days and can give negative slots.
                            return (elapsedDays + 1) % storageIntervalInDays;
                        }
                    });


    public ValueStatisticKey createValueStatisticKey(TaskResultKey taskResultKey, OffsetDateTime date){
        try {
            Long dayBucket = dayBuckets.get(date);
            // The hour is read in the timestamp's own offset, not converted to UTC.
            int hourBucket = date.getHour();
            return ValueStatisticKey.builder()
                    .taskResultKey(taskResultKey)
                    .dayBucket(dayBucket)
                    .hourBucket(hourBucket)
                    .build();
        } catch (ExecutionException e) {
            throw new UncheckedExecutionException(e);
        }
    }
}
