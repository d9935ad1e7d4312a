/*
 * Routes each incoming measurement either to the online statistics or to the handheld trend store,
 * depending on whether the measurement's asset node has an online device configured. Read, cleanup
 * and delete calls are passed on to the repositories and to the value and status services. For
 * online data it keeps one latest measurement per task result key in StatisticRepository, and only
 * a strictly newer measurement updates value and status statistics. Cleanup uses the latest
 * measurements of both stores together to find keys whose task no longer exists.
 */
package com.pritenix.ovr.statistics.service;

import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.measurement.model.MeasurementStatus;
import com.pritenix.ovr.statistics.model.StatusCounts;
import com.pritenix.ovr.statistics.model.ValueStatistic;
import com.pritenix.ovr.statistics.repository.HandheldTrendRepository;
import com.pritenix.ovr.statistics.repository.StatisticRepository;
import com.pritenix.ovr.task.model.Task;
import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.task.service.TaskService;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.tree.service.TreeService;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StatisticServiceImpl implements StatisticService {

    private final HandheldTrendRepository handheldTrendRepository;
    private final StatisticRepository repository;
    private final StatusStatisticService statusStatisticService;
    private final ValueStatisticService valueStatisticService;
    private final TreeService treeService;
    private final TaskService taskService;

    @Autowired
    public StatisticServiceImpl(final HandheldTrendRepository handheldTrendRepository,
                                final StatisticRepository repository,
                                final StatusStatisticService statusStatisticService,
                                final ValueStatisticService valueStatisticService,
                                final TreeService treeService,
                                final TaskService taskService) {
        this.handheldTrendRepository = handheldTrendRepository;
        this.repository = repository;
        this.statusStatisticService = statusStatisticService;
        this.valueStatisticService = valueStatisticService;
        this.treeService = treeService;
        this.taskService = taskService;
    }

    @Override
    public boolean addMeasurement(final Measurement measurement) {
        Optional<TreeNode> node = treeService.getAssetOfJobTreeNode(measurement.getId().getJobId());
        // A job without an asset node counts as hidden, and the missing node also sends the
        // measurement to the handheld branch below.
        boolean isVisible = node
                .map(TreeNode::visible)
                .orElse(false);

        // Present when any configuration of the asset has an online device; a null configuration
        // list yields no match.
        final Optional<ConfigurationInfo> onlineDeviceConfigInfo = node.stream()
                .map(TreeNode::getConfigurationInfo)
                .map(Optional::ofNullable)
                .flatMap(Optional::stream)
                .flatMap(Collection::stream)
                .filter(c -> c.getDeviceInfo().isOnlineDevice())
                .findAny();

        if (onlineDeviceConfigInfo.isPresent()) {
            // Measurements of hidden assets are stored with status OFF instead of their own
            // status.
            final Measurement adjustedMeasurement = isVisible ? measurement : Measurement.builder().from(measurement)
                    .status(MeasurementStatus.OFF)
                    .build();

            final Optional<Measurement> lastMeasurement = repository.getLastMeasurement(adjustedMeasurement.getId());
            // Only a measurement strictly later than the stored one replaces it; an equal or
            // earlier timestamp leaves all statistics untouched and the method returns isVisible,
            // which is true for a visible asset.
            if (lastMeasurement
                    .map(lm -> lm.getTimestamp().isBefore(adjustedMeasurement.getTimestamp()))
                    .orElse(true)) {

                repository.saveLastMeasurement(adjustedMeasurement);
                // Empty when there was no previous measurement; a previous measurement without a
                // status counts as OK.
                final Optional<MeasurementStatus> lastStatus = lastMeasurement
                        .map(Measurement::getStatus)
                        .map(o -> o.orElse(MeasurementStatus.OK));

                valueStatisticService.addMeasurement(lastMeasurement, adjustedMeasurement);

                // Status counts are only updated for visible assets, and the status service's
                // answer becomes the result.
                if (isVisible) {
                    return statusStatisticService.addMeasurement(lastStatus, adjustedMeasurement);
                }
            }
        }
        else {
            // Handheld measurements bypass the timestamp check and are stored as given, without
            // the OFF adjustment.
            handheldTrendRepository.addMeasurement(measurement);
        }
        return isVisible;
    }

    @Override
    public Collection<Measurement> getLastMeasurements() {
        // Online latest measurements come first, then handheld ones; a key present in both stores
        // appears twice.
        final List<Measurement> result = new ArrayList<>();
        result.addAll(repository.getLastMeasurements());
        result.addAll(handheldTrendRepository.getAllLastMeasurments());
        return result;
    }

    /**
     * Returns the same list as getHandheldMeasurements.
     */
    public List<Measurement> getMeasurementsForHandheld(final TaskResultKey taskResultKey) {
        return handheldTrendRepository.getMeasurements(taskResultKey);
    }

    @Override
    public List<ValueStatistic> getHistoricalValues(final TaskResultKey taskResultKey) {
        return valueStatisticService.getHistoricalValues(taskResultKey);
    }

    @Override
    public ValueStatistic getActualValueStatistic(final TaskResultKey taskResultKey) {
        return valueStatisticService.getActualValueStatistic(taskResultKey);
    }

    @Override
    public StatusCounts getStatusCounts(final TreeNodeKey assetId) {
        return statusStatisticService.getStatusCounts(assetId);
    }

    @Override
    public void cleanupStatistics() {
        // Keys of all existing tasks; a stored measurement whose key is not among them is treated
        // as orphaned.
        final Set<TaskResultKey> allTaskIds = taskService.getAllTasks().stream()
                .map(Task::getId)
                .collect(Collectors.toSet());

        // Built from both stores, so orphans from either side are found, and a key present in both
        // may be listed twice.
        final List<TaskResultKey> toRemove = getLastMeasurements().stream()
                .map(Measurement::getId)
				.filter(t -> !allTaskIds.contains(t))
                .collect(Collectors.toList());

		// Each removal call receives every orphaned key, whether or not that store holds data for
		// it.
		toRemove.forEach(repository::deleteLastMeasurement);
        toRemove.forEach(handheldTrendRepository::deleteMeasurements);
		valueStatisticService.cleanupTasks(toRemove);
		// Asset counters are pruned against the tree, independently of the task keys removed
		// above.
		statusStatisticService.cleanupAssets();
	}

    @Override
    public List<Measurement> getHandheldMeasurements(final TaskResultKey taskResultKey) {
        return handheldTrendRepository.getMeasurements(taskResultKey);
    }

    @Override
    public void deleteOnlineValuesInTimeRange(final TaskResultKey taskResultKey,
                                              final OffsetDateTime start, final OffsetDateTime end) {
        // Equal start and end pass the check; only a reversed range is rejected.
        if (start.isAfter(end)) {
            throw new IllegalArgumentException();
        }
        this.valueStatisticService.deleteValuesInTimeRange(taskResultKey, start, end);
    }

    @Override
    public void deleteHandheldValuesInTimeRange(final TaskResultKey taskResultKey,
                                                final OffsetDateTime start, final OffsetDateTime end) {
        if (start.isAfter(end)) {
            throw new IllegalArgumentException();
        }
        this.handheldTrendRepository.deleteValuesInTimeRange(taskResultKey, start, end);
    }
}
