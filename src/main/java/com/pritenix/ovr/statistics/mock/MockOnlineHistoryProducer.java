/*
 * Under the mock_history profile, builds a template of value statistics at startup and stores it
 * for every task from an online device. The template comes from 180 days of synthetic ten-minute
 * measurements under the key 47_11:42. They are fed through a ValueStatisticServiceImpl backed by
 * a private InMemoryStatisticRepository, and that key's historical values are then read back.
 * saveHistory re-keys each template entry for each online task using the entry's last-update time,
 * so all online tasks receive the same history.
 */
package com.pritenix.ovr.statistics.mock;

import com.pritenix.ovr.configuration.model.NodeWithConfigurationInfo;
import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.measurement.model.MeasurementStatus;
import com.pritenix.ovr.statistics.model.ValueStatistic;
import com.pritenix.ovr.statistics.model.ValueStatisticKey;
import com.pritenix.ovr.statistics.model.ValueStatisticKeyFactory;
import com.pritenix.ovr.statistics.repository.StatisticRepository;
import com.pritenix.ovr.statistics.repository.inmemory.InMemoryStatisticRepository;
import com.pritenix.ovr.statistics.service.ValueStatisticService;
import com.pritenix.ovr.statistics.service.ValueStatisticServiceImpl;
import com.pritenix.ovr.task.model.Task;
import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.task.service.TaskService;

import java.math.BigDecimal;
import java.time.Clock;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile("mock_history")
@Component
public class MockOnlineHistoryProducer {

    /**
     * The template measurements carry this key; only the private repository sees it, because
     * saveHistory builds new keys from each real task.
     */
    private final TaskResultKey FAKE_TASK_KEY = TaskResultKey.parse("47_11:42");
    private final TaskService taskService;
    private final StatisticRepository statisticRepository;
    private final ValueStatisticKeyFactory valueStatisticKeyFactory;

    public MockOnlineHistoryProducer(
            TaskService taskService,
            StatisticRepository statisticRepository,
            ValueStatisticKeyFactory valueStatisticKeyFactory
    ) {
        this.taskService = taskService;
        this.statisticRepository = statisticRepository;
        this.valueStatisticKeyFactory = valueStatisticKeyFactory;
    }

    @PostConstruct
    public void produceData() {
        List<ValueStatistic> bluePrint = createBluePrint();
        taskService.getAllTasks().stream()
                .filter(NodeWithConfigurationInfo::isNodeFromOnlineDevice)
                .map(Task::getId)
                .forEach(k -> saveHistory(k, bluePrint));
    }

    private void saveHistory(TaskResultKey key, List<ValueStatistic> bluePrints) {
        bluePrints.forEach(v -> {
            // The target repository never sees FAKE_TASK_KEY: each entry is stored under a key
            // built from the real task and the entry's own last-update time.
            ValueStatisticKey vk = valueStatisticKeyFactory.createValueStatisticKey(key, v.getLastUpdate());
            statisticRepository.saveValueStatistic(vk, v);
        });
    }

    private List<ValueStatistic> createBluePrint() {
        // A separate in-memory repository keeps the template computation out of the shared
        // repository, which only receives the results through saveHistory.
        StatisticRepository repository = new InMemoryStatisticRepository();
        ValueStatisticService service = new ValueStatisticServiceImpl(repository, Clock.systemUTC(), valueStatisticKeyFactory);
        // the reduction hands each measurement to the service together with its predecessor
        lastYear()
                .map(this::mapToMeasurement)
                .reduce(null, (previous, current) -> {
                    // For the first measurement, previous is the identity null, so the service
                    // receives Optional.empty; every later call gets the measurement before it.
                    service.addMeasurement(Optional.ofNullable(previous), current);
                    return current;
                });
        // Only the statistics recorded for FAKE_TASK_KEY are returned, and they become the
        // template for every online task.
        return repository.getHistoricalValues(FAKE_TASK_KEY);
    }

    private Stream<OffsetDateTime> lastYear(){
        OffsetDateTime end = OffsetDateTime.now(ZoneOffset.UTC);
        OffsetDateTime start = end.minusDays(180);
        Predicate<OffsetDateTime> hasNext = d -> d.isBefore(end);
        UnaryOperator<OffsetDateTime> next = d -> d.plusMinutes(10);
        // The series starts 180 days before now and steps by ten minutes while before now, giving
        // 180 × 144 = 25,920 measurements.
        return Stream.iterate(start, hasNext, next);
    }

    private Measurement mapToMeasurement(OffsetDateTime ts) {
        // Days 15 to 19 of any month are marked OFF and all other days OK; for example, the 17th
        // is OFF and the 20th is OK.
        MeasurementStatus status = ts.getDayOfMonth() > 14 && ts.getDayOfMonth() < 20 ? MeasurementStatus.OFF : MeasurementStatus.OK;
        ts.truncatedTo(ChronoUnit.HOURS);
        double peakValue = 15.5;
        // Marks one peak of 15.5 at hour 2 on today's day-of-month two months back. Month.minus
        // wraps, so January minus 2 gives November, of the year two months back. Every other value
        // falls between 0 and 10.
        if ( ts.getYear() == OffsetDateTime.now(ZoneOffset.UTC).minusMonths(2).getYear() && ts.getMonth()  == OffsetDateTime.now(ZoneOffset.UTC).getMonth().minus(2) && ts.getDayOfMonth() == OffsetDateTime.now(ZoneOffset.UTC).getDayOfMonth() && ts.getHour() == 2 ){
            // Every ten-minute timestamp within hour 2 of that day matches, so six measurements
            // carry 15.5. If that day-of-month does not exist two months back, for example the
            // 31st in November, no peak occurs.
            return Measurement.builder()
                    .id(FAKE_TASK_KEY)
                    .timestamp(ts)
                    .value(BigDecimal.valueOf(peakValue))
                    .status(status)
                    .build();
        } else {
            // Random value in [0, 10); for example, a Math.random of 0.42 gives 4.2.
            return Measurement.builder()
                    .id(FAKE_TASK_KEY)
                    .timestamp(ts)
                    .value(BigDecimal.valueOf( Math.random() * 10))
                    .status(status)
                    .build();
        }
    }


}
