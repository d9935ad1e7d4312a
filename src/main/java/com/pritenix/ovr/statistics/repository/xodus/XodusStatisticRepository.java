/*
 * Persists measurement statistics in three stores of a Xodus environment: the latest measurement
 * per task result, status counters per asset, status and bucket, and value statistics per task
 * result, day bucket and hour bucket. Composite keys are strings joined with "::", so all records
 * of one asset or task sit together in key order and can be read or deleted by a prefix scan.
 * Reads run in read-only transactions that are always aborted, since nothing needs committing.
 * Writes and deletes go through executeInTransaction, and the mappers turn records into stored
 * bytes and back.
 */
package com.pritenix.ovr.statistics.repository.xodus;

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
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import jetbrains.exodus.ByteIterable;
import jetbrains.exodus.bindings.StringBinding;
import jetbrains.exodus.env.Cursor;
import jetbrains.exodus.env.Environment;
import jetbrains.exodus.env.Store;
import jetbrains.exodus.env.StoreConfig;
import jetbrains.exodus.env.Transaction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Repository;

/**
 * The "!test" profile makes this bean exist in every profile except test.
 */
@Repository
@Profile("!test")
public class XodusStatisticRepository implements StatisticRepository {

    private final Environment environment;

    /**
     * Unlike the other two mappers, this one is given the key string as well as the stored bytes
     * when reading.
     */
    private final MeasurmentMapper measurmentMapper;

    private final StatusCounterMapper statusCounterMapper;

    private final ValueStatisticMapper valueStatisticMapper;

    /**
     * Each store name must always be opened with the same StoreConfig; every method here uses
     * WITHOUT_DUPLICATES for the last-measurement store and WITHOUT_DUPLICATES_WITH_PREFIXING for
     * the other two.
     */
    private static final String STATUS_COUNTS = "statusCounts";
    private static final String LAST_MEASRUMENTS_STORE = "lastMeasruments";
    private static final String VALUE_STATISTICS = "valueStatistics";

    @Autowired
    public XodusStatisticRepository(Environment environment,
                                    MeasurmentMapper measurmentMapper,
                                    StatusCounterMapper statusCounterMapper,
                                    ValueStatisticMapper valueStatisticMapper) {
        this.measurmentMapper = measurmentMapper;
        this.statusCounterMapper = statusCounterMapper;
        this.valueStatisticMapper = valueStatisticMapper;
        this.environment = environment;
    }

    @Override
    public Optional<Measurement> getLastMeasurement(TaskResultKey id) {
        // Aborting in finally releases the read-only snapshot on every path, including the early
        // returns.
        Transaction tnx = environment.beginReadonlyTransaction();

        try {
            // Passing false means the store is not created; null comes back while nothing has ever
            // been saved, which is treated as "no measurement".
            Store store = environment.openStore(LAST_MEASRUMENTS_STORE, StoreConfig.WITHOUT_DUPLICATES, tnx, false);
            if (store == null) {
                return Optional.empty();
            }
            ByteIterable value = store.get(tnx, StringBinding.stringToEntry(id.asString()));
            if (value == null) {
                return Optional.empty();
            }
            // The key string is handed to the mapper alongside the bytes, so the result is built
            // from both.
            return Optional.of(measurmentMapper.fromByteIterable(id.asString(), value));
        } finally {
            tnx.abort();
        }
    }

    @Override
    public Collection<Measurement> getLastMeasurements() {
        Transaction tnx = environment.beginReadonlyTransaction();
        List<Measurement> result = new ArrayList<>();

        try {
            Store store = environment.openStore(LAST_MEASRUMENTS_STORE, StoreConfig.WITHOUT_DUPLICATES, tnx, false);
            if (store == null) {
                return Collections.emptyList();
            }
            // Try-with-resources closes the cursor before the finally block aborts the transaction
            // it belongs to.
            try (Cursor cursor = store.openCursor(tnx)) {
                // On a fresh cursor the first getNext moves to the first entry, so the loop visits
                // every stored measurement in key order.
                while (cursor.getNext()) {
                    Measurement m = measurmentMapper.fromByteIterable(StringBinding.entryToString(cursor.getKey()), cursor.getValue());
                    result.add(m);
                }
            }
        } finally {
            tnx.abort();
        }

        return result;
    }

    @Override
    public void saveLastMeasurement(Measurement newLastMeasurement) {
        // Write transactions run through executeInTransaction: the work is done again when another
        // transaction committed first, and nothing is written when it throws.
        environment.executeInTransaction(tnx -> {
            // Without the flag the store is created on first write, which is what later read calls
            // rely on to stop returning empty.
            Store store = environment.openStore(LAST_MEASRUMENTS_STORE, StoreConfig.WITHOUT_DUPLICATES, tnx);
            // The store keeps one value per key, so saving the same id again replaces the earlier
            // measurement.
            store.put(
                    tnx,
                    StringBinding.stringToEntry(newLastMeasurement.getId().asString()),
                    measurmentMapper.toByteIterable(newLastMeasurement));
        });
    }

    @Override
    public Optional<StatusCounter> getStatusCounter(StatusCounterKey key) {
        // Key layout is assetId::status::bucket; saveCounter builds the identical string, and the
        // prefix scans below depend on this order of parts.
        String keyAsString = key.getAssetId().asString() + "::" + key.getStatus() + "::" + key.getBucket();
        Transaction tnx = environment.beginReadonlyTransaction();

        try {
            Store store = environment.openStore(STATUS_COUNTS, StoreConfig.WITHOUT_DUPLICATES_WITH_PREFIXING, tnx, false);
            if (store == null) {
                return Optional.empty();
            }
            ByteIterable value = store.get(tnx, StringBinding.stringToEntry(keyAsString));
            if (value != null) {
                return Optional.of(statusCounterMapper.fromByteIterable(value));
            } else {
                return Optional.empty();
            }
        } finally {
            tnx.abort();
        }
    }

    @Override
    public Set<TreeNodeKey> getAssetsWithStatusCounters() {
        Transaction tnx = environment.beginReadonlyTransaction();
        // A set, because one asset has a counter for each status and bucket and should appear
        // once.
        Set<TreeNodeKey> assetIds = new HashSet<>();

        try {
            Store store = environment.openStore(STATUS_COUNTS, StoreConfig.WITHOUT_DUPLICATES_WITH_PREFIXING, tnx, false);
            if (store == null) {
                return Collections.emptySet();
            } else {
                try (Cursor cursor = store.openCursor(tnx)) {
                    while (cursor.getNext()) {
                        String key = StringBinding.entryToString(cursor.getKey());
                        String[] parts = key.split("::"); // Split the key by the delimiter "::"
                        // Only the text before the first "::" is parsed, which is the asset part
                        // of the key layout.
                        TreeNodeKey assetId = TreeNodeKey.parse(parts[0]);
                        assetIds.add(assetId);
                    }
                }
            }
        } finally {
            tnx.abort();
        }

        return assetIds;
    }

    @Override
    public void deleteCounterForAsset(TreeNodeKey assetId) {
        // The trailing "::" keeps the scan to this asset: with prefix "a::", a key "ab::x::1"
        // fails startsWith and ends the loop.
        String keyPrefix = assetId.asString() + "::";
        environment.executeInTransaction(tnx -> {
            Store store = environment.openStore(STATUS_COUNTS, StoreConfig.WITHOUT_DUPLICATES_WITH_PREFIXING, tnx);
            try (Cursor cursor = store.openCursor(tnx)) {
                // Positions the cursor on the first key at or after the prefix and returns null
                // when every key sorts before it, so an empty range exits before deleting
                // anything.
                ByteIterable searchKey = cursor.getSearchKeyRange(StringBinding.stringToEntry(keyPrefix));

                if (searchKey == null) {
                    return; // No entries with the given assetId prefix
                }

                do {
                    String currentKey = StringBinding.entryToString(cursor.getKey());

                    // Keys sharing the prefix are contiguous in sort order, so the first
                    // non-matching key means no later key can match.
                    if (!currentKey.startsWith(keyPrefix)) {
                        break; // No more entries with the given assetId prefix
                    }

                    // The loop then moves on with getNext, so each matching entry is removed in
                    // this one transaction.
                    cursor.deleteCurrent();
                } while (cursor.getNext());
            }
        });
    }

    @Override
    public void saveCounter(StatusCounterKey key, StatusCounter incrementedCounter) {
        // Must match the layout in getStatusCounter, or saved counters would never be found again.
        String keyAsString = key.getAssetId().asString() + "::" + key.getStatus() + "::" + key.getBucket();
        environment.executeInTransaction(tnx -> {
            Store store = environment.openStore(STATUS_COUNTS, StoreConfig.WITHOUT_DUPLICATES_WITH_PREFIXING, tnx);
            store.put(
                    tnx,
                    StringBinding.stringToEntry(keyAsString),
                    statusCounterMapper.toByteIterable(incrementedCounter));
        });
    }

    @Override
    public List<StatusCounter> getStatusCounterBuckets(TreeNodeKey assetId, MeasurementStatus measurementStatus) {
        // Adding the status and its trailing "::" narrows the scan to one asset and one status,
        // returning every bucket of it.
        String keyPrefix = assetId.asString() + "::" + measurementStatus + "::";
        Transaction tnx = environment.beginReadonlyTransaction();
        List<StatusCounter> result = new ArrayList<>();

        try {
            Store store = environment.openStore(STATUS_COUNTS, StoreConfig.WITHOUT_DUPLICATES_WITH_PREFIXING, tnx, false);
            if (store == null) {
                return Collections.emptyList();
            }

            try (Cursor cursor = store.openCursor(tnx)) {
                // Null here means no key sorts at or after the prefix, so there are no buckets to
                // return.
                ByteIterable searchKey = cursor.getSearchKeyRange(StringBinding.stringToEntry(keyPrefix));

                if (searchKey == null) {
                    return Collections.emptyList();
                }

                // Do-while, because the cursor already rests on the first candidate and calling
                // getNext first would skip it.
                do {
                    String currentKey = StringBinding.entryToString(cursor.getKey());

                    if (!currentKey.startsWith(keyPrefix)) {
                        break; // We've gone past the keys that start with the given keyPrefix
                    }

                    // Buckets are returned in key byte order, which matches time order only if the
                    // bucket text sorts that way.
                    StatusCounter counter = statusCounterMapper.fromByteIterable(cursor.getValue());
                    result.add(counter);
                } while (cursor.getNext());
            }
        } finally {
            tnx.abort();
        }

        return result;
    }

    @Override
    public Optional<ValueStatistic> getValueStatistic(ValueStatisticKey key) {
        // Key layout is taskResultKey::dayBucket::hourBucket; saveValueStatistic and the
        // task-prefix scans rely on this exact order.
        String keyAsString = key.getTaskResultKey().asString() + "::" + key.getDayBucket() + "::" + key.getHourBucket();
        Transaction tnx = environment.beginReadonlyTransaction();

        try {
            Store store = environment.openStore(VALUE_STATISTICS, StoreConfig.WITHOUT_DUPLICATES_WITH_PREFIXING, tnx, false);
            if (store == null) {
                return Optional.empty();
            }
            ByteIterable value = store.get(tnx, StringBinding.stringToEntry(keyAsString));
            if (value != null) {
                return Optional.of(valueStatisticMapper.fromByteIterable(value));
            } else {
                return Optional.empty();
            }
        } finally {
            tnx.abort();
        }
    }

    @Override
    public void saveValueStatistic(ValueStatisticKey key, ValueStatistic newValueStatistic) {
        // Same layout as getValueStatistic, so a value written here is found by that lookup and by
        // getHistoricalValues.
        String keyAsString = key.getTaskResultKey().asString() + "::" + key.getDayBucket() + "::" + key.getHourBucket();
        environment.executeInTransaction(tnx -> {
            Store store = environment.openStore(VALUE_STATISTICS, StoreConfig.WITHOUT_DUPLICATES_WITH_PREFIXING, tnx);
            store.put(
                    tnx,
                    StringBinding.stringToEntry(keyAsString),
                    valueStatisticMapper.toByteIterable(newValueStatistic));
        });
    }

    @Override
    public List<ValueStatistic> getHistoricalValues(TaskResultKey taskResultKey) {
        // The prefix stops at the task key, so every day and hour bucket of the task is returned
        // in key order.
        String keyPrefix = taskResultKey.asString() + "::";
        Transaction tnx = environment.beginReadonlyTransaction();
        List<ValueStatistic> result = new ArrayList<>();

        try {
            Store store = environment.openStore(VALUE_STATISTICS, StoreConfig.WITHOUT_DUPLICATES_WITH_PREFIXING, tnx, false);
            if (store == null) {
                return Collections.emptyList();
            }

            try (Cursor cursor = store.openCursor(tnx)) {
                ByteIterable searchKey = cursor.getSearchKeyRange(StringBinding.stringToEntry(keyPrefix));

                if (searchKey == null) {
                    return Collections.emptyList();
                }

                do {
                    String currentKey = StringBinding.entryToString(cursor.getKey());

                    if (!currentKey.startsWith(keyPrefix)) {
                        break; // We've gone past the keys that start with the given keyPrefix
                    }

                    ValueStatistic statistic = valueStatisticMapper.fromByteIterable(cursor.getValue());
                    result.add(statistic);
                } while (cursor.getNext());
            }
        } finally {
            tnx.abort();
        }

        return result;
    }

    @Override
    public void deleteHistoricalValuesForTask(TaskResultKey taskResultKey) {
        // Removes every day and hour bucket of the task, using the same prefix scan as
        // getHistoricalValues.
        String keyPrefix = taskResultKey.asString() + "::";
        environment.executeInTransaction(tnx -> {
            Store store = environment.openStore(VALUE_STATISTICS, StoreConfig.WITHOUT_DUPLICATES_WITH_PREFIXING, tnx);
            try (Cursor cursor = store.openCursor(tnx)) {
                ByteIterable searchKey = cursor.getSearchKeyRange(StringBinding.stringToEntry(keyPrefix));

                if (searchKey == null) {
                    return; // No entries with the given task prefix
                }

                do {
                    String currentKey = StringBinding.entryToString(cursor.getKey());

                    if (!currentKey.startsWith(keyPrefix)) {
                        break; // No more entries with the given task prefix
                    }

                    cursor.deleteCurrent();
                } while (cursor.getNext());
            }
        });
    }

    @Override
    public void deleteValuesInTimeRange(TaskResultKey taskResultKey, OffsetDateTime start, OffsetDateTime end) {
        // Only the task key forms the prefix, so the time filter is applied to each stored value
        // rather than to the key.
        String keyPrefix = taskResultKey.asString() + "::";
        environment.executeInTransaction(tnx -> {
            Store store = environment.openStore(VALUE_STATISTICS, StoreConfig.WITHOUT_DUPLICATES_WITH_PREFIXING, tnx);
            try (Cursor cursor = store.openCursor(tnx)) {
                ByteIterable searchKey = cursor.getSearchKeyRange(StringBinding.stringToEntry(keyPrefix));

                // A store with no key at or after the prefix holds nothing for this task.
                if (searchKey == null) {
                    return; // No value statistics found for this task
                }

                do {
                    String currentKey = StringBinding.entryToString(cursor.getKey());

                    if (!currentKey.startsWith(keyPrefix)) {
                        break; // No more value statistics with the given key
                    }
                    ValueStatistic valueStatistic = valueStatisticMapper.fromByteIterable(cursor.getValue());
                    // The stored last update is cut down to the hour before comparing, while start
                    // and end are used as given; with start 10:30, a value updated at 10:47
                    // becomes 10:00 and is kept.
                    OffsetDateTime truncatedLastUpdate = valueStatistic.getLastUpdate().truncatedTo(ChronoUnit.HOURS);

                    // Delete entries within the given time range
                    if (truncatedLastUpdate.isAfter(start) || truncatedLastUpdate.isEqual(start)) {
                        if (truncatedLastUpdate.isBefore(end) || truncatedLastUpdate.isEqual(end)) {
                            cursor.deleteCurrent();
                        }
                    }
                } while (cursor.getNext());
            }
        });
    }

    @Override
    public void deleteLastMeasurement(TaskResultKey taskResultKey) {
        environment.executeInTransaction(tnx -> {
            Store store = environment.openStore(LAST_MEASRUMENTS_STORE, StoreConfig.WITHOUT_DUPLICATES, tnx);
            // Deleting a key that is not present leaves the store unchanged, so this can be called
            // for a task that never saved a measurement.
            store.delete(tnx, StringBinding.stringToEntry(taskResultKey.asString()));
        });
    }
}
