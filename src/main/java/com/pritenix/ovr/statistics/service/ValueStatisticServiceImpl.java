/*
 * Keeps hourly value statistics in a repository, keyed by measurement id and hour. Each new
 * measurement is fed into a ValueStatisticMachine that is built from the statistic stored for that
 * hour, and the result is saved back. When the previous measurement lies in an earlier hour, its
 * value is carried forward to close the gap: to the end of its own hour, then across each whole
 * hour in between, then to the start of the new hour before the new measurement is applied. Reads
 * return stored statistics sorted by last update, or the statistic for the current hour according
 * to the injected clock.
 */
package com.pritenix.ovr.statistics.service;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.measurement.model.MeasurementStatus;
import com.pritenix.ovr.statistics.model.ValueStatistic;
import com.pritenix.ovr.statistics.model.ValueStatisticKey;
import com.pritenix.ovr.statistics.model.ValueStatisticKeyFactory;
import com.pritenix.ovr.statistics.model.value.ValueStatisticMachine;
import com.pritenix.ovr.statistics.repository.StatisticRepository;
import com.pritenix.ovr.task.model.TaskResultKey;

import java.time.Clock;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ValueStatisticServiceImpl implements ValueStatisticService {

    private final StatisticRepository repository;
    /**
     * Used only to decide which hour counts as current in getActualValueStatistic.
     */
    private final Clock clock;
    private final ValueStatisticKeyFactory valueStatisticKeyFactory;

    @Autowired
    public ValueStatisticServiceImpl(StatisticRepository repository, Clock clock, ValueStatisticKeyFactory valueStatisticKeyFactory) {
        this.repository = repository;
        this.clock = clock;
        this.valueStatisticKeyFactory = valueStatisticKeyFactory;
    }

    @Override
    public void addMeasurement(Optional<Measurement> lastMeasurement, Measurement measurement) {
        if(lastMeasurement.isPresent()) {
            Measurement lm = lastMeasurement.get();
            // Counts hour boundaries crossed, not elapsed time: a previous measurement at 10:50
            // and a new one at 13:05 give 10:00 to 13:00, which is 3 hours.
            long hours = ChronoUnit.HOURS.between(lm.getTimestamp().truncatedTo(ChronoUnit.HOURS), measurement.getTimestamp().truncatedTo(ChronoUnit.HOURS));
            if (hours == 0) {
                addMeasurementInSameHour(lastMeasurement, measurement);
            } else {
                // For the 10:50 to 13:05 example, these three steps close hour 10 at 10:59:59,
                // fill hours 11 and 12 with i = 1 and i = 2, then open hour 13 at 13:00 before
                // adding the 13:05 measurement.
                interpolateToEndOfHour(lm);
                for (int i = 1; i < hours; i++)
                    interpolateWholeHour(lm, i);
                interpolateFromStartOfHour(lm, measurement);
            }
        } else {
            // A first measurement has no predecessor, so it goes into its own hour with an empty
            // previous value.
            addMeasurementInSameHour(lastMeasurement, measurement);
        }
    }

    private void addMeasurementInSameHour(Optional<Measurement> lastMeasurement, Measurement measurement) {
        // Nothing is recorded when the new measurement has a no-data status and the previous one
        // is absent or also has no data; an absent status counts as having data.
        if (measurement.getStatus().map(MeasurementStatus::hasNoData).orElse(false)
                && (!lastMeasurement.isPresent() || lastMeasurement.get().getStatus().map(MeasurementStatus::hasNoData).orElse(false)))
            return;
        ValueStatisticKey key = valueStatisticKeyFactory.createValueStatisticKey(measurement.getId(), measurement.getTimestamp());
        Optional<ValueStatistic> valueStatistic = repository.getValueStatistic(key);
        // The machine is seeded with both the previous measurement and what is already stored for
        // this hour, so repeated calls within one hour accumulate.
        ValueStatisticMachine machine = ValueStatisticMachine.fromValueStatistic(lastMeasurement, valueStatistic);
        machine = machine.update(measurement);
        repository.saveValueStatistic(key, machine.toValueStatistic());
    }

    private void interpolateToEndOfHour(Measurement lastMeasurement) {
        ValueStatisticKey key = valueStatisticKeyFactory.createValueStatisticKey(lastMeasurement.getId(), lastMeasurement.getTimestamp());
        Optional<ValueStatistic> valueStatistic = repository.getValueStatistic(key);
        ValueStatisticMachine machine = ValueStatisticMachine.fromValueStatistic(Optional.of(lastMeasurement), valueStatistic);
        OffsetDateTime ts = lastMeasurement.getTimestamp();
        // For example, a timestamp of 10:50 gives 10:59:59, the last second of the same hour
        // bucket.
        OffsetDateTime endOfHour = ts.truncatedTo(ChronoUnit.HOURS).plusHours(1).minusSeconds(1);
        // The copy keeps the previous measurement's value and status and moves only the timestamp,
        // so the old value is assumed to hold until the hour ends.
        Measurement fakeMeasurment = Measurement.builder().from(lastMeasurement).timestamp(endOfHour).build();
        machine = machine.update(fakeMeasurment);
        if (machine.getCount() > 0)
            repository.saveValueStatistic(key, machine.toValueStatistic());
    }

    private void interpolateFromStartOfHour(Measurement lastMeasurement, Measurement measurement) {
        OffsetDateTime ts = measurement.getTimestamp();
        OffsetDateTime startOfHour = ts.truncatedTo(ChronoUnit.HOURS);
        Measurement fakeMeasurment = Measurement.builder().from(lastMeasurement).timestamp(startOfHour).build();
        ValueStatisticKey key = valueStatisticKeyFactory.createValueStatisticKey(measurement.getId(), measurement.getTimestamp());
        // The new hour starts from an empty machine instead of loading what is stored for that
        // hour key.
        ValueStatisticMachine machine = ValueStatisticMachine.fromValueStatistic(Optional.empty(), Optional.empty());
        machine = machine.update(fakeMeasurment);
        machine = machine.update(measurement);
        if (machine.getCount() > 0)
            repository.saveValueStatistic(key, machine.toValueStatistic());
    }

    private void interpolateWholeHour(Measurement lastMeasurment, int hourAfter) {
        // A previous measurement with a no-data status leaves intermediate hours without a saved
        // statistic.
        if(ValueStatisticMachine.hasNoDataStatus(lastMeasurment)) return;
        OffsetDateTime ts = lastMeasurment.getTimestamp();
        OffsetDateTime start = ts.truncatedTo(ChronoUnit.HOURS).plusHours(hourAfter);
        ValueStatisticMachine machine = ValueStatisticMachine.fromValueStatistic(Optional.empty(), Optional.empty());
        Measurement fakeAtStart = Measurement.builder().from(lastMeasurment).timestamp(start).build();
        machine = machine.update(fakeAtStart);
        // With a previous timestamp of 10:50 and hourAfter 1, start is 11:00 and end is 11:59:59.
        OffsetDateTime end = ts.truncatedTo(ChronoUnit.HOURS).plusHours(hourAfter+1).minusSeconds(1);
        Measurement fakeAtEnd = Measurement.builder().from(lastMeasurment).timestamp(end).build();
        machine = machine.update(fakeAtEnd);
        // The key is built from start, so the statistic lands in the intermediate hour rather than
        // in the previous measurement's hour.
        ValueStatisticKey key = valueStatisticKeyFactory.createValueStatisticKey(lastMeasurment.getId(), start);
        repository.saveValueStatistic(key, machine.toValueStatistic());
    }
    
    @Override
    public List<ValueStatistic> getHistoricalValues(TaskResultKey taskResultKey) {
        return repository.getHistoricalValues(taskResultKey)
            .stream()
            .sorted(Comparator.comparing(ValueStatistic::getLastUpdate))
            .collect(Collectors.toList());
    }

    @Override
    public ValueStatistic getActualValueStatistic(TaskResultKey taskResultKey) {
        ValueStatisticKey key = valueStatisticKeyFactory.createValueStatisticKey(taskResultKey, OffsetDateTime.now(clock));
        // Returns ValueStatistic.EMPTY rather than null when the current hour has no stored
        // statistic.
        return repository.getValueStatistic(key).orElse(ValueStatistic.EMPTY);
    }

    @Override
    public void cleanupTasks(List<TaskResultKey> tasksToRemove) {
        tasksToRemove.forEach(repository::deleteHistoricalValuesForTask);
    }
    
    @Override
    public void deleteValuesInTimeRange(TaskResultKey taskResultKey, OffsetDateTime start, OffsetDateTime end) {
        // Both bounds are aligned to hour buckets, so 10:45 to 12:15 becomes 10:00 to 12:00;
        // whether the end hour is included depends on the repository.
        start = start.truncatedTo(ChronoUnit.HOURS);
        end = end.truncatedTo(ChronoUnit.HOURS);
        repository.deleteValuesInTimeRange(taskResultKey, start, end);
    }
}
