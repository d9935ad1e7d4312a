/*
 * Declares storage for three kinds of statistics data: the last measurement per task result key,
 * status counters addressed by asset, status and bucket, and value statistics per task result key
 * in day and hour buckets. Single reads return Optional, and bulk reads return collections. The
 * save methods take a whole replacement value, such as an already incremented counter, rather than
 * a change to apply. Deletes work per task result key or per asset, and value statistics can also
 * be pruned by time range.
 */
package com.pritenix.ovr.statistics.repository;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.measurement.model.MeasurementStatus;
import com.pritenix.ovr.statistics.model.StatusCounter;
import com.pritenix.ovr.statistics.model.StatusCounterKey;
import com.pritenix.ovr.statistics.model.ValueStatistic;
import com.pritenix.ovr.statistics.model.ValueStatisticKey;
import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface StatisticRepository {

	Optional<Measurement> getLastMeasurement(TaskResultKey id);

	Collection<Measurement> getLastMeasurements();

	void saveLastMeasurement(Measurement newLastMeasurement);

	Optional<StatusCounter> getStatusCounter(StatusCounterKey key);

	void saveCounter(StatusCounterKey key, StatusCounter incrementedCounter);

	Set<TreeNodeKey> getAssetsWithStatusCounters();

	void deleteCounterForAsset(TreeNodeKey assetId);

	List<StatusCounter> getStatusCounterBuckets(TreeNodeKey assetId, MeasurementStatus measurementStatus);

	Optional<ValueStatistic> getValueStatistic(ValueStatisticKey key);

	void saveValueStatistic(ValueStatisticKey key, ValueStatistic newValueStatistic);

	List<ValueStatistic> getHistoricalValues(TaskResultKey taskResultKey);

	void deleteHistoricalValuesForTask(TaskResultKey taskResultKey);

	void deleteLastMeasurement(TaskResultKey taskResultKey);

	/**
	 * The in-memory implementation includes both start and end and compares them with each value
	 * statistic's last update time.
	 */
	void deleteValuesInTimeRange(TaskResultKey taskResultKey, OffsetDateTime start, OffsetDateTime end);

}
