/*
 * Under the mock_history profile, fills the handheld trend repository at startup with synthetic
 * history for every task that is not from an online device. For each such task it walks the past
 * year in three-day steps and stores one random measurement per step, with the timestamp truncated
 * to the hour.
 */
package com.pritenix.ovr.statistics.mock;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.statistics.repository.HandheldTrendRepository;
import com.pritenix.ovr.task.model.Task;
import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.task.service.TaskService;

import java.math.BigDecimal;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile("mock_history")
@Component
public class MockHandheldHistoryProducer {

    private final TaskService taskService;
    private final HandheldTrendRepository handheldTrendRepository;

    public MockHandheldHistoryProducer(TaskService taskService, HandheldTrendRepository handheldTrendRepository) {
        this.taskService = taskService;
        this.handheldTrendRepository = handheldTrendRepository;
    }

    @PostConstruct
    public void produceData() {
        // Runs once after construction; tasks from online devices are handled by
        // MockOnlineHistoryProducer instead.
        taskService.getAllTasks().stream()
                .filter(t -> !t.isNodeFromOnlineDevice())
                .map(Task::getId)
                .forEach(this::produceDataForTask);
    }

    private void produceDataForTask(TaskResultKey id) {
          lastYear()
                        .map(ts -> createMeasurement(id, ts))
                  .forEach(handheldTrendRepository::addMeasurement);
    }

    private Measurement createMeasurement(TaskResultKey id, OffsetDateTime ts) {
        // Task 10_911:1 gets values in [150, 180) and every other task gets values in [50, 80),
        // since Math.random is in [0, 1); for example, 0.5 gives 165 or 65.
        if (id.asString().equals("10_911:1"))
            return Measurement.builder()
                    .id(id)
                    .value(BigDecimal.valueOf(150d + Math.random() * 30))
                    .timestamp(ts.truncatedTo(ChronoUnit.HOURS))
                    .build();
        else
            return Measurement.builder()
                    .id(id)
                    .value(BigDecimal.valueOf(50d + Math.random() * 30))
                    .timestamp(ts.truncatedTo(ChronoUnit.HOURS))
                    .build();
    }

    private Stream<OffsetDateTime> lastYear(){
        OffsetDateTime end = OffsetDateTime.now(ZoneOffset.UTC);
        OffsetDateTime start = end.minusYears(1);
        Predicate<OffsetDateTime> hasNext = t -> t.isBefore(end);
        UnaryOperator<OffsetDateTime> next = t -> t.plusDays(3);
        // The series starts one year before now (UTC) and stops before reaching now, captured
        // once. It steps at 0, 3, …, 363 days, so it yields 122 timestamps in both normal and leap
        // years.
        return Stream.iterate(start, hasNext, next);
    }
}
