/*
 * Keeps statistics in three plain hash maps for the "test" Spring profile. The last measurement is
 * stored per task result key. Status counters are nested by asset, then status, into a 24-slot
 * array indexed by bucket. Value statistics are nested by task result key, then by a day-and-hour
 * key. Inner maps and arrays are created on the first save for their outer key, and the delete
 * methods only drop them together with that key, never when they become empty.
 */
package com.pritenix.ovr.statistics.repository.inmemory;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.measurement.model.MeasurementStatus;
import com.pritenix.ovr.statistics.model.StatusCounter;
import com.pritenix.ovr.statistics.model.StatusCounterKey;
import com.pritenix.ovr.statistics.model.ValueStatistic;
import com.pritenix.ovr.statistics.model.ValueStatisticKey;
import com.pritenix.ovr.statistics.repository.StatisticRepository;
import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Repository;

@Repository
@Profile("test")
public class InMemoryStatisticRepository implements StatisticRepository {

	private final Map<TaskResultKey, Measurement> lastMeasurements;
	/**
	 * An absent asset or status means nothing has been saved yet; within an array, a null slot is
	 * a bucket that was never saved.
	 */
	private final Map<TreeNodeKey, Map<MeasurementStatus, StatusCounter[]>> statusCounters;
	private final Map<TaskResultKey, Map<InternalHistoricalKey, ValueStatistic>> valueStatistics;

	public InMemoryStatisticRepository() {
		lastMeasurements = new HashMap<>();
		statusCounters = new HashMap<>();
		valueStatistics = new HashMap<>();
	}

	@Override
	public Optional<Measurement> getLastMeasurement(TaskResultKey id) {
		return Optional.ofNullable(lastMeasurements.get(id));
	}

	@Override
	public Collection<Measurement> getLastMeasurements() {
		// Returns the map's live values view rather than a copy, so later saves and deletes show
		// through it.
		return lastMeasurements.values();
	}

	@Override
	public void saveLastMeasurement(Measurement newLastMeasurement) {
		lastMeasurements.put(newLastMeasurement.getId(), newLastMeasurement);
	}

	@Override
	public Optional<StatusCounter> getStatusCounter(StatusCounterKey key) {
		Map<MeasurementStatus, StatusCounter[]> assetStatusCounter = statusCounters.get(key.getAssetId());
		if (assetStatusCounter == null) {
			return Optional.empty();
		}
		StatusCounter[] buckets = assetStatusCounter.get(key.getStatus());
		if (buckets == null) {
			return Optional.empty();
		}
		// key.getBucket() must be 0 to 23; any other value throws ArrayIndexOutOfBoundsException
		// instead of returning empty.
		return Optional.ofNullable(buckets[key.getBucket()]);
	}

	@Override
	public void saveCounter(StatusCounterKey key, StatusCounter incrementedCounter) {
		Map<MeasurementStatus, StatusCounter[]> assetStatusCounter = statusCounters.get(key.getAssetId());
		if (assetStatusCounter == null) {
			assetStatusCounter = new HashMap<>();
			statusCounters.put(key.getAssetId(), assetStatusCounter);
		}
		StatusCounter[] buckets = assetStatusCounter.get(key.getStatus());
		if (buckets == null) {
			// Fixed at 24 slots and allocated on the first save for this asset and status; a later
			// save to the same bucket replaces the counter.
			buckets = new StatusCounter[24];
			assetStatusCounter.put(key.getStatus(), buckets);
		}
		buckets[key.getBucket()] = incrementedCounter;
	}

	@Override
	public List<StatusCounter> getStatusCounterBuckets(TreeNodeKey assetId, MeasurementStatus measurementStatus) {
		Map<MeasurementStatus, StatusCounter[]> assetStatusCounter = statusCounters.get(assetId);
		if (assetStatusCounter == null) {
			return Collections.emptyList();
		}
		StatusCounter[] buckets = assetStatusCounter.get(measurementStatus);
		if (buckets == null) {
			return Collections.emptyList();
		}
		// Skips unsaved slots and keeps bucket order, so with only buckets 3 and 7 saved the list
		// holds two counters, bucket 3 first.
		return Stream.of(buckets).filter(Objects::nonNull).collect(Collectors.toList());
	}

	@Override
	public Optional<ValueStatistic> getValueStatistic(ValueStatisticKey key) {
		TaskResultKey taskResultKey = key.getTaskResultKey();
		Map<InternalHistoricalKey, ValueStatistic> historicalDatas = valueStatistics.get(taskResultKey);
		if (historicalDatas == null) {
			return Optional.empty();
		}
		// The lookup key compares by day and hour value, so any ValueStatisticKey with the same
		// buckets reaches the same entry; saveValueStatistic builds its key the same way, and the
		// two must stay in step.
		InternalHistoricalKey internalKey = ImmutableInternalHistoricalKey.builder() //
				.day(key.getDayBucket()) //
				.hour(key.getHourBucket()) //
				.build();
		return Optional.ofNullable(historicalDatas.get(internalKey));
	}

	@Override
	public void saveValueStatistic(ValueStatisticKey key, ValueStatistic newValueStatistic) {
		TaskResultKey taskResultKey = key.getTaskResultKey();
		Map<InternalHistoricalKey, ValueStatistic> historicalDatas = valueStatistics.get(taskResultKey);
		if (historicalDatas == null) {
			historicalDatas = new HashMap<>();
			valueStatistics.put(taskResultKey, historicalDatas);
		}
		InternalHistoricalKey internalKey = ImmutableInternalHistoricalKey.builder() //
				.day(key.getDayBucket()) //
				.hour(key.getHourBucket()) //
				.build();
		// Replaces any statistic already stored for this day and hour.
		historicalDatas.put(internalKey, newValueStatistic);
	}

	@Override
	public List<ValueStatistic> getHistoricalValues(TaskResultKey taskResultKey) {
		if (!valueStatistics.containsKey(taskResultKey)) {
			return Collections.emptyList();
		}
		// Copied into a new list so callers can change it; the order follows the hash map and is
		// not chronological.
		return new ArrayList<>(valueStatistics.get(taskResultKey).values());
	}

	@Override
	public void deleteHistoricalValuesForTask(TaskResultKey taskResultKey) {
		valueStatistics.remove(taskResultKey);
	}

	@Override
	public void deleteLastMeasurement(TaskResultKey taskResultKey) {
		lastMeasurements.remove(taskResultKey);
	}

	@Override
	public Set<TreeNodeKey> getAssetsWithStatusCounters() {
		// Returns a snapshot, so a caller can loop over it and call deleteCounterForAsset without
		// a ConcurrentModificationException.
		return new HashSet<>(statusCounters.keySet());
	}

	@Override
	public void deleteCounterForAsset(TreeNodeKey assetId) {
		statusCounters.remove(assetId);
	}

	@Override
	public void deleteValuesInTimeRange(TaskResultKey taskResultKey, OffsetDateTime start, OffsetDateTime end) {
		Map<InternalHistoricalKey, ValueStatistic> historicalData = valueStatistics.get(taskResultKey);
		// Removes entries whose last update lies from start to end with both ends included. For
		// start 10:00 and end 11:00, updates at 10:00 and 11:00 go and one at 11:00:01 stays. The
		// task result key must already have saved value statistics, because otherwise
		// historicalData is null.
		historicalData.entrySet().removeIf(
				entry -> entry.getValue().getLastUpdate().isAfter(start) && entry.getValue().getLastUpdate().isBefore(end)
						|| entry.getValue().getLastUpdate().isEqual(start)
						|| entry.getValue().getLastUpdate().isEqual(end));
	}

}
