/*
 * Contract for recording measurements and for reading and pruning the statistics derived from
 * them: latest values, value history, per-asset status counts and handheld trends.
 */
package com.pritenix.ovr.statistics.service;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.statistics.model.StatusCounts;
import com.pritenix.ovr.statistics.model.ValueStatistic;
import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.List;

public interface StatisticService {

	boolean addMeasurement(Measurement measurement);

	Collection<Measurement> getLastMeasurements();

	List<ValueStatistic> getHistoricalValues(TaskResultKey taskResultKey);

	ValueStatistic getActualValueStatistic(TaskResultKey taskResultKey);

	StatusCounts getStatusCounts(TreeNodeKey assetId);

	void cleanupStatistics();

	/**
	 * Returns what the handheld trend store holds for the key; online measurements are not
	 * included.
	 */
	List<Measurement> getHandheldMeasurements(TaskResultKey taskResultKey);

	/**
	 * The implementation rejects a start later than end with IllegalArgumentException, and equal
	 * bounds are accepted.
	 */
	void deleteOnlineValuesInTimeRange(TaskResultKey taskResultKey, OffsetDateTime start, OffsetDateTime end);

	void deleteHandheldValuesInTimeRange(TaskResultKey taskResultKey, OffsetDateTime start, OffsetDateTime end);
}
