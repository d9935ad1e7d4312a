/*
 * Saves measurements from two threads at once into the Xodus statistic and handheld trend
 * repositories. Each test opens its own environment in a temporary directory, and the environment
 * is closed after each test. The saveAtOnce helper submits 200 saves to a pool of two threads and
 * waits for every one to finish. The test then counts the stored entries, so any save lost under
 * concurrency shows up as a count below 200.
 */
package com.pritenix.ovr.statistics.repository.xodus;

import static org.assertj.core.api.Assertions.assertThat;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.measurement.model.MeasurementStatus;
import com.pritenix.ovr.task.model.TaskResultKey;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import jetbrains.exodus.env.Environment;
import jetbrains.exodus.env.Environments;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Measurements that two devices send at the same time are all stored.
 */
class XodusRepositoriesTest {

    private static final OffsetDateTime NOW = OffsetDateTime.parse("2021-01-15T10:00:00Z");

    /**
     * One mapper, built with an OffsetDateTimeIO, is shared by both repositories.
     */
    private final MeasurmentMapper mapper = new MeasurmentMapper(new OffsetDateTimeIO());

    /**
     * This field is assigned inside each test so that the AfterEach method can close whichever
     * environment that test opened.
     */
    private Environment environment;

    @AfterEach
    void close() {
        environment.close();
    }

    @Test
    void lastMeasurementsSavedAtOnce(@TempDir Path statistics) throws Exception {
        environment = Environments.newInstance(statistics.toFile());
        XodusStatisticRepository repository = new XodusStatisticRepository(environment, mapper, null, null);

        // The job numbers 1 to 200 give 200 distinct keys, from 1_1:2 to 1_200:2, so each save
        // adds one last measurement.
        saveAtOnce(job -> repository.saveLastMeasurement(measurement(job, 0)));

        assertThat(repository.getLastMeasurements()).hasSize(200);
    }

    @Test
    void handheldMeasurementsAddedAtOnce(@TempDir Path statistics) throws Exception {
        environment = Environments.newInstance(statistics.toFile());
        XodusHandheldTrendRepository repository = new XodusHandheldTrendRepository(environment, mapper);

        // Every save uses key 1_1:2 with second offsets 1 to 200, so the 200 timestamps are
        // distinct and should give 200 stored values.
        saveAtOnce(second -> repository.addMeasurement(measurement(1, second)));

        assertThat(repository.getMeasurements(TaskResultKey.parse("1_1:2"))).hasSize(200);
    }

    /**
     * Each Future.get rethrows a failed save as an ExecutionException, which fails the test. The
     * pool is shut down only after all saves have completed.
     */
    private static void saveAtOnce(Consumer<Integer> save) throws Exception {
        ExecutorService devices = Executors.newFixedThreadPool(2);
        List<Future<?>> saves = new ArrayList<>();
        for (int i = 1; i <= 200; i++) {
            // The loop counter is copied into an effectively final local so the lambda can capture
            // it.
            int number = i;
            saves.add(devices.submit(() -> save.accept(number)));
        }
        for (Future<?> done : saves) {
            done.get();
        }
        devices.shutdown();
    }

    private static Measurement measurement(int job, int second) {
        return Measurement.builder().id(TaskResultKey.parse("1_" + job + ":2")).value(BigDecimal.ONE)
                .status(MeasurementStatus.OK).timestamp(NOW.plusSeconds(second)).build();
    }
}
