/*
 * Contract for the value statistics of online measurements: history and current value per task
 * result key, plus pruning of removed tasks and deletion over a time range.
 */
package com.pritenix.ovr.statistics.service;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.statistics.model.ValueStatistic;
import com.pritenix.ovr.task.model.TaskResultKey;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Optional;

public interface ValueStatisticService {
	/**
	 * StatisticServiceImpl passes the previously stored measurement for the same key, or empty
	 * when none existed.
	 */
	void addMeasurement(Optional<Measurement> lastMeasurement, Measurement measurement);
	List<ValueStatistic> getHistoricalValues(TaskResultKey taskResultKey);
	ValueStatistic getActualValueStatistic(TaskResultKey taskResultKey);
	void cleanupTasks(List<TaskResultKey> tasksToRemove);
    void deleteValuesInTimeRange(TaskResultKey taskResultKey, OffsetDateTime start, OffsetDateTime end);
}
