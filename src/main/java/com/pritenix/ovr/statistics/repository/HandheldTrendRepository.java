/*
 * Declares storage for measurement series grouped by task result key: appending measurements,
 * reading a whole series or the last entry of each, and deleting a series or a time range.
 */
package com.pritenix.ovr.statistics.repository;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.task.model.TaskResultKey;

import java.time.OffsetDateTime;
import java.util.List;

public interface HandheldTrendRepository {

	void addMeasurement(Measurement measurement);

	List<Measurement> getAllLastMeasurments();

	List<Measurement> getMeasurements(TaskResultKey key);

	void deleteMeasurements(TaskResultKey key);

	void deleteValuesInTimeRange(TaskResultKey taskResultKey, OffsetDateTime start, OffsetDateTime end);
}
