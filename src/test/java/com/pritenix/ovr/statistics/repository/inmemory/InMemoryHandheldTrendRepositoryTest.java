/*
 * Checks that when every value of a handheld task is deleted, the in-memory repository also drops
 * that task from its last measurements.
 */
package com.pritenix.ovr.statistics.repository.inmemory;

import static org.assertj.core.api.Assertions.assertThat;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.task.model.TaskResultKey;

import java.math.BigDecimal;
import java.time.OffsetDateTime;

import org.junit.jupiter.api.Test;

class InMemoryHandheldTrendRepositoryTest {

    @Test
    void aTaskWhoseValuesAreAllDeletedHasNoLastMeasurement() {
        InMemoryHandheldTrendRepository repository = new InMemoryHandheldTrendRepository();
        OffsetDateTime time = OffsetDateTime.parse("2021-01-15T10:00:00Z");
        TaskResultKey key = TaskResultKey.parse("10_2003:1");
        repository.addMeasurement(Measurement.builder().id(key).value(BigDecimal.ONE).timestamp(time).build());

        // The one-hour margin on each side of the single timestamp makes sure the range covers the
        // only stored value.
        repository.deleteValuesInTimeRange(key, time.minusHours(1), time.plusHours(1));

        assertThat(repository.getAllLastMeasurments()).isEmpty();
    }
}
