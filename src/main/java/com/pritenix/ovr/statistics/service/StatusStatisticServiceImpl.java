/*
 * Counts status changes per asset in time buckets and remembers the latest status of asset and
 * channel nodes, so that a repeated status is not counted twice. addMeasurement first resolves the
 * previous status: from the asset node for device statuses, from the channel node for channel
 * statuses, and from the caller's value otherwise. It counts the new status if it differs and is
 * one of A, W, SE or OFF, then stores it on the matching node. Node statuses live in the same
 * last-measurement store as task values, under a key built from the node id and 0L.
 * getStatusCounts sums only counters updated within the last 24 hours.
 */
package com.pritenix.ovr.statistics.service;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.measurement.model.MeasurementStatus;
import com.pritenix.ovr.statistics.model.StatusCounter;
import com.pritenix.ovr.statistics.model.StatusCounterKey;
import com.pritenix.ovr.statistics.model.StatusCounts;
import com.pritenix.ovr.statistics.repository.StatisticRepository;
import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.tree.service.TreeService;

import java.time.Clock;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StatusStatisticServiceImpl implements StatusStatisticService {
	private final Clock clock;
	private final StatisticRepository repository;
	private final TreeService treeService;

	@Autowired
	public StatusStatisticServiceImpl(final Clock clock,
									  final StatisticRepository repository,
									  final TreeService treeService) {
		this.clock = clock;
		this.repository = repository;
		this.treeService = treeService;
	}

	@Override
	public boolean addMeasurement(final Optional<MeasurementStatus> lastStatus, final Measurement measurement) {
		final OffsetDateTime now = OffsetDateTime.now(clock);

		// Hours are truncated, so a measurement 23 h 59 min old is still processed while one
		// exactly 24 h old is ignored; a future timestamp yields a negative value and passes.
		if (ChronoUnit.HOURS.between(measurement.getTimestamp(), now) >= 24) {
			return false;
		}

		final MeasurementStatus currentStatus = measurement.getStatus().orElse(MeasurementStatus.OK);
		final MeasurementStatus lastNodeStatus = getLastMeasurementStatus(lastStatus.orElse(MeasurementStatus.OK), currentStatus, measurement);

		// Example: if the resolved previous status is OK and the new one is W, the W counter is
		// incremented and true is returned; a second W right after resolves to W here and returns
		// false without counting.
		if (currentStatus == lastNodeStatus) {
			return false;
		}

		final boolean shouldStatusBeCounted = shouldStatusBeCounted(currentStatus);

		if (shouldStatusBeCounted) {
			// Without an asset, the change is neither counted nor stored on a node.
			final Optional<TreeNodeKey> assetId = treeService.getAssetOfJobTreeNode(measurement.getId().getJobId()).map(TreeNode::getId);
			if (!assetId.isPresent()) {
				return false;
			}
			final StatusCounterKey key = StatusCounterKey.builder()
				.assetId(assetId.get())
				.bucket(measurement.getTimestamp())
				.status(currentStatus)
				.build();
			final Optional<StatusCounter> counter = repository.getStatusCounter(key);
			// An existing counter for the same asset, bucket and status is incremented; otherwise
			// a new counter starts at this timestamp.
			final StatusCounter incrementedCounter = counter
				.map(c -> c.increment(measurement.getTimestamp()))
				.orElseGet(() -> StatusCounter.newCounter(measurement.getTimestamp()));

			repository.saveCounter(key, incrementedCounter);
		}

		// device statuses are tracked on the asset node, channel statuses on the channel node
		if (currentStatus.isDeviceStatus() || lastNodeStatus.isDeviceStatus()) {
			saveLastNodeStatus(getAssetNodeKey(measurement), measurement);
		}
		else if (currentStatus.isChannelStatus() || lastNodeStatus.isChannelStatus()) {
			saveLastNodeStatus(getChannelNodeKey(measurement), measurement);
		}

		// A change to a status outside A, W, SE and OFF, such as back to OK, updates the node
		// status but returns false.
		return shouldStatusBeCounted;
	}

	private boolean shouldStatusBeCounted(final MeasurementStatus status) {
		return status == MeasurementStatus.A || status == MeasurementStatus.W || status == MeasurementStatus.SE || status == MeasurementStatus.OFF;
	}

	@Override
	public StatusCounts getStatusCounts(final TreeNodeKey assetId) {
		final OffsetDateTime now = OffsetDateTime.now(clock);

		final int alarmCount = getCountFor(now, assetId, MeasurementStatus.A);
		final int warningCount = getCountFor(now, assetId, MeasurementStatus.W);
		// OFF counts are reported together with SE as system events.
		final int systemEventCount = getCountFor(now, assetId, MeasurementStatus.SE) + getCountFor(now, assetId, MeasurementStatus.OFF);

		return StatusCounts.builder()
			.assetId(assetId)
			.alarmCounts(alarmCount)
			.warningCounts(warningCount)
			.systemEventCounts(systemEventCount)
			.build();
	}

	private int getCountFor(final OffsetDateTime now, final TreeNodeKey assetId, final MeasurementStatus status) {
		final List<StatusCounter> counter = repository.getStatusCounterBuckets(assetId, status);
		return counter.stream()
			.filter(Objects::nonNull)
			.filter(c -> ChronoUnit.HOURS.between(c.getLastUpdate(), now) < 24)
			.mapToInt(StatusCounter::getCount)
			.sum();
	}

	private MeasurementStatus getLastMeasurementStatus(MeasurementStatus lastStatus, MeasurementStatus currentStatus, Measurement measurement) {
		// Device statuses take precedence: if either side is a device status, the asset node's
		// stored status replaces the caller's last status.
		if (lastStatus.isDeviceStatus() || currentStatus.isDeviceStatus()) {
			lastStatus = getLastNodeStatus(getAssetNodeKey(measurement));
		}
		else if (lastStatus.isChannelStatus() || currentStatus.isChannelStatus()) {
			lastStatus = getLastNodeStatus(getChannelNodeKey(measurement));
		}
		return lastStatus;
	}

	private Optional<TreeNodeKey> getChannelNodeKey(final Measurement measurement) {
		final TreeNode job = treeService.getNode(measurement.getId().getJobId());
		// Empty when the job node has no parent; the channel node is taken to be the job's parent.
		return job.getParentId().map(treeService::getNode).map(TreeNode::getId);
	}

	private Optional<TreeNodeKey> getAssetNodeKey(final Measurement measurement) {
		final Optional<TreeNode> assetNode = treeService.getAssetOfJobTreeNode(measurement.getId().getJobId());
		return assetNode.map(TreeNode::getId);
	}

	private MeasurementStatus getLastNodeStatus(Optional<TreeNodeKey> nodeKey) {
		// A missing node key and a missing stored measurement both resolve to OK.
		if (!nodeKey.isPresent()) {
			return MeasurementStatus.OK;
		}

		final TaskResultKey nodeMeasurementKey = TaskResultKey.of(nodeKey.get(), Optional.of(0L));
		final Optional<Measurement> lastNodeMeasurement = repository.getLastMeasurement(nodeMeasurementKey);
		return lastNodeMeasurement
			.flatMap(Measurement::getStatus)
			.orElse(MeasurementStatus.OK);
	}

	private void saveLastNodeStatus(final Optional<TreeNodeKey> nodeKey, final Measurement measurement) {
		if (!nodeKey.isPresent()) {
			return;
		}

		final TaskResultKey nodeResultKey = TaskResultKey.of(nodeKey.get(), Optional.of(0L));
		final MeasurementStatus lastStatus = repository
			.getLastMeasurement(nodeResultKey)
			.flatMap(Measurement::getStatus)
			.orElse(MeasurementStatus.OK);

		// Only a change is written; with nothing stored the baseline is OK, so an OK measurement
		// is not copied to the node.
		if (!measurement.getStatus().orElse(MeasurementStatus.OK).equals(lastStatus)) {
			final Measurement nodeMeasurement = Measurement.builder()
				.from(measurement)
				.id(nodeResultKey)
				.build();

			repository.saveLastMeasurement(nodeMeasurement);
		}
	}

	@Override
	public void cleanupAssets() {
		final List<TreeNodeKey> allAssetsIds = treeService.getAllAssets().stream()
				.map(TreeNode::getId)
				.collect(Collectors.toList());

		final Set<TreeNodeKey> assetsWithStatusCounters = repository.getAssetsWithStatusCounters();

		// Counters whose asset no longer exists in the tree are deleted, and counters of current
		// assets stay.
		assetsWithStatusCounters.stream()
				.filter(id -> !allAssetsIds.contains(id))
				.forEach(repository::deleteCounterForAsset);
	}
}
