/*
 * Checks that a value statistic machine with no stored statistic takes its minimum and maximum
 * only from the measurements it is given.
 */
package com.pritenix.ovr.statistics.model.value;

import static org.assertj.core.api.Assertions.assertThat;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.measurement.model.MeasurementStatus;
import com.pritenix.ovr.task.model.TaskResultKey;

import java.math.BigDecimal;
import java.time.OffsetDateTime;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ValueStatisticMachineTest {

    @Test
    void withoutAStoredStatisticMaximumAndMinimumComeFromTheValues() {
        OffsetDateTime time = OffsetDateTime.parse("2021-01-15T10:00:00Z");

        // The machine is seeded with a last measurement of 5 and no stored statistic, then updated
        // with 7 ten seconds later. That gives a minimum of 5 and a maximum of 7.
        ValueStatisticMachine machine = ValueStatisticMachine.fromValueStatistic(Optional.of(measurement(5, time)), Optional.empty())
                .update(measurement(7, time.plusSeconds(10)));

        assertThat(machine.getMin()).isEqualTo(5);
        assertThat(machine.getMax()).isEqualTo(7);
    }

    /**
     * Builds an OK measurement for task 1_1001:2 with the given whole-number value and timestamp.
     */
    private static Measurement measurement(int value, OffsetDateTime time) {
        return Measurement.builder().id(TaskResultKey.parse("1_1001:2")).value(BigDecimal.valueOf(value))
                .status(MeasurementStatus.OK).timestamp(time).build();
    }
}
