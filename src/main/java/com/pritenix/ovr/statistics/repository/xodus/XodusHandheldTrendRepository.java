/*
 * Keeps measurements in one Xodus store opened with duplicates. Each key is a TaskResultKey
 * string, and every measurement under it is a separate value encoded by MeasurmentMapper. Writes
 * and deletes run inside executeInTransaction. Reads begin a transaction and end it in a finally
 * block. Lookups for one key place a cursor on the key's first entry with getSearchKey, then step
 * with getNext until the key changes, which relies on equal keys lying next to each other.
 */
package com.pritenix.ovr.statistics.repository.xodus;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.statistics.repository.HandheldTrendRepository;
import com.pritenix.ovr.task.model.TaskResultKey;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import jetbrains.exodus.ByteIterable;
import jetbrains.exodus.bindings.StringBinding;
import jetbrains.exodus.env.Cursor;
import jetbrains.exodus.env.Environment;
import jetbrains.exodus.env.Store;
import jetbrains.exodus.env.StoreConfig;
import jetbrains.exodus.env.Transaction;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Repository;

@Repository
@Profile("!test")
public class XodusHandheldTrendRepository implements HandheldTrendRepository {

	private final String HANDHELD_STORE = "OFFLINE_MEASURMENTS";
	private final Environment environment;
	private final MeasurmentMapper measurmentMapper;

	public XodusHandheldTrendRepository(Environment environment, MeasurmentMapper measurmentMapper) {
		super();
		this.environment = environment;
		this.measurmentMapper = measurmentMapper;
	}

	@Override
	public void addMeasurement(Measurement m) {
		// The put is done again when another transaction committed first.
		environment.executeInTransaction(tnx -> {
			// WITH_DUPLICATES lets one key hold many values, so each call adds another measurement
			// instead of replacing the earlier one. Every method opens the store with this same
			// config.
			Store store = environment.openStore(HANDHELD_STORE, StoreConfig.WITH_DUPLICATES, tnx);
			store.put(tnx, StringBinding.stringToEntry(m.getId().asString()), measurmentMapper.toByteIterable(m));
		});
	}

	@Override
	public List<Measurement> getAllLastMeasurments() {
		Transaction tnx = environment.beginTransaction();
		List<Measurement> measurements = new ArrayList<>();
		try {
			Store store = environment.openStore(HANDHELD_STORE, StoreConfig.WITH_DUPLICATES, tnx);
			try (Cursor cursor = store.openCursor(tnx)) {
				// The first getNext moves the cursor onto the first entry; an empty store gives an
				// empty list.
				while (cursor.getNext()) {
					measurements.add(measurmentMapper.fromByteIterable(StringBinding.entryToString(cursor.getKey()), cursor.getValue()));
				}
			}
		} finally {
			// Committing in finally ends the transaction even when decoding throws.
			tnx.commit();
		}
		// Keeps only the newest measurement per id; each group has at least one element, so get()
		// cannot fail. Example: values at 10:00 and 11:00 for one key return just the 11:00 one.
		// The list order comes from the grouping map, not from time.
		return measurements.stream()
				.collect(Collectors.groupingBy(Measurement::getId))
				.values()
				.stream()
				.map(group -> group.stream()
							.sorted(Comparator.comparing(Measurement::getTimestamp).reversed())
							.limit(1)
							.findFirst()
							.get()
							)
				.collect(Collectors.toList());
	}

	@Override
	public List<Measurement> getMeasurements(TaskResultKey key) {
		Transaction tnx = environment.beginTransaction();
		List<Measurement> measurements = new ArrayList<>();
		String keyAsString = key.asString();
		try {
			Store store = environment.openStore(HANDHELD_STORE, StoreConfig.WITH_DUPLICATES, tnx);
			try (Cursor cursor = store.openCursor(tnx)) {
				// getSearchKey returns null when the key is absent; otherwise it leaves the cursor
				// on that key's first value.
				ByteIterable searchKey = cursor.getSearchKey(StringBinding.stringToEntry(keyAsString));
				if (searchKey != null) {
					do {
						String currentKey = StringBinding.entryToString(cursor.getKey());
						if (currentKey.equals(keyAsString)) {
							measurements.add(measurmentMapper.fromByteIterable(currentKey, cursor.getValue()));
						} else {
							// The first different key means every entry for this key has been
							// read.
							break;
						}
					} while (cursor.getNext());
				} else {
					// The finally block still ends the transaction on this early return.
					return Collections.emptyList();
				}
			}
		} finally {
			tnx.commit();
		}
		return measurements;
	}

	@Override
	public void deleteMeasurements(TaskResultKey key) {
		String keyAsString = key.asString();
		environment.executeInTransaction(tnx -> {
			Store store = environment.openStore(HANDHELD_STORE, StoreConfig.WITH_DUPLICATES, tnx);
			try (Cursor cursor = store.openCursor(tnx)) {
				ByteIterable searchKey = cursor.getSearchKey(StringBinding.stringToEntry(keyAsString));
				if (searchKey != null) {
					do {
						String currentKey = StringBinding.entryToString(cursor.getKey());
						if (currentKey.equals(keyAsString)) {
							// After deleteCurrent, the loop still calls getNext to reach the next
							// value under the key.
							cursor.deleteCurrent();
						} else {
							break;
						}
					} while (cursor.getNext());
				} else {
					return;
				}
			}
		});
	}

	@Override
	public void deleteValuesInTimeRange(TaskResultKey taskResultKey, OffsetDateTime start, OffsetDateTime end) {
		String taskResultKeyAsString = taskResultKey.asString();
		environment.executeInTransaction(tnx -> {
			Store store = environment.openStore(HANDHELD_STORE, StoreConfig.WITH_DUPLICATES, tnx);
			try (Cursor cursor = store.openCursor(tnx)) {
				ByteIterable searchKey = cursor.getSearchKey(StringBinding.stringToEntry(taskResultKeyAsString));
				if (searchKey != null) {
					do {
						String currentKey = StringBinding.entryToString(cursor.getKey());
						if (currentKey.equals(taskResultKeyAsString)) {
							final Measurement measurement = measurmentMapper.fromByteIterable(currentKey, cursor.getValue());
							// Both bounds are inclusive. With start 10:00 and end 11:00,
							// measurements at 10:00 and 11:00 are deleted and one at 11:01 is
							// kept. isBefore and isAfter compare instants, so differing offsets do
							// not matter.
							if (!measurement.getTimestamp().isBefore(start) && !measurement.getTimestamp().isAfter(end)) {
								cursor.deleteCurrent();
							}
						} else {
							break;
						}
					} while (cursor.getNext());
				} else {
					return;
				}
			}
		});
		
	}

}
