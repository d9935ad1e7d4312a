/*
 * Keeps one list per task result key in a hash map, in the order measurements were added, for the
 * "test" Spring profile.
 */
package com.pritenix.ovr.statistics.repository.inmemory;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.statistics.repository.HandheldTrendRepository;
import com.pritenix.ovr.task.model.TaskResultKey;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Repository;

@Repository
@Profile("test")
public class InMemoryHandheldTrendRepository implements HandheldTrendRepository {

	private final Map<TaskResultKey, List<Measurement>> measurements;

	public InMemoryHandheldTrendRepository() {
		measurements = new HashMap<>();
	}

	@Override
	public void addMeasurement(Measurement m) {
		// Appends, so the last element is the latest added, not necessarily the one with the
		// latest timestamp.
		measurements.computeIfAbsent(m.getId(), k -> new ArrayList<>()).add(m);
	}

	@Override
	public List<Measurement> getAllLastMeasurments() {
		// A time-range delete can empty a list, which then has no last measurement.
		return measurements.values().stream().filter(l -> !l.isEmpty()).map(l -> l.get(l.size() - 1)).collect(Collectors.toList());
	}

	@Override
	public List<Measurement> getMeasurements(TaskResultKey key) {
		// Returns the stored list itself, so changes to it change the repository; an unknown key
		// gets an immutable empty list.
		return measurements.getOrDefault(key, Collections.emptyList());
	}

	@Override
	public void deleteMeasurements(TaskResultKey key) {
		measurements.remove(key);
	}

	@Override
	public void deleteValuesInTimeRange(TaskResultKey taskResultKey, OffsetDateTime start, OffsetDateTime end) {
		// Both ends are inclusive. The key needs a stored list first, because otherwise get
		// returns null. A list emptied here stays in the map.
		measurements.get(taskResultKey)
				.removeIf(m -> !m.getTimestamp().isBefore(start) && !m.getTimestamp().isAfter(end));
	}
}
