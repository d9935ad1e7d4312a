/*
 * Connects incoming measurements to the asset tree, the in-memory repository, statistics and MQTT
 * status messages. Each measurement is mapped from its job to an asset through the tree service,
 * stored under that asset and passed to statistics, and a changed statistic triggers a
 * status-count message for the asset. Reads turn stored measurements into per-asset and
 * per-location views whose statuses come from the status calculator, with an asset forced to OFF
 * when one of its online devices is disconnected. Connection changes re-add affected measurements
 * with a UM or OFF status stamped at the device's estimated clock time. At startup the repository
 * is refilled from the statistics service's last measurements.
 */
package com.pritenix.ovr.measurement.service;

import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.DeviceInfo;
import com.pritenix.ovr.configuration.model.DeviceKey;
import com.pritenix.ovr.device.service.DeviceService;
import com.pritenix.ovr.device.service.DeviceServiceHelper;
import com.pritenix.ovr.measurement.model.AssetMeasurements;
import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.measurement.model.MeasurementLocation;
import com.pritenix.ovr.measurement.model.MeasurementStatus;
import com.pritenix.ovr.measurement.repository.MeasurementRepository;
import com.pritenix.ovr.mqtt.internal.service.StatisticMqttService;
import com.pritenix.ovr.statistics.model.StatusCounts;
import com.pritenix.ovr.statistics.service.StatisticService;
import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.tree.service.TreeService;

import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MeasurementServiceImpl implements MeasurementService {

	private static final Logger LOGGER = LoggerFactory.getLogger(MeasurementService.class);

	private final DeviceService deviceService;
	private final MeasurementRepository measurementRepository;
	private final TreeService treeService;
	private final StatisticService statisticService;
	private final StatusCalculator statusCalculator;
	private final StatisticMqttService statisticMqttService;

	@Autowired
	public MeasurementServiceImpl(
			DeviceService deviceService,
			MeasurementRepository measurementRepository, 
			TreeService treeService, 
			StatisticService statisticService,
			StatusCalculator statusCalculator, 
			StatisticMqttService statisticMqttService) {
		this.deviceService = deviceService;
		this.measurementRepository = measurementRepository;
		this.treeService = treeService;
		this.statisticService = statisticService;
		this.statusCalculator = statusCalculator;
		this.statisticMqttService = statisticMqttService;
	}
	/**
	 * Per-device clock offset in seconds, device time minus local time. It is a plain HashMap, so
	 * it is not guarded against concurrent writes and reads.
	 */
	private HashMap<DeviceKey, Long> deviceTimeOffsetMap = new HashMap<>();
	
	@Override
	public void setConnectionStatus(DeviceKey deviceKey, boolean deviceIsOnline) {
		
		setDeviceStatus(deviceKey, deviceIsOnline);
		
	}

	/**
	 * For every stored measurement location, looks up its tree node's configuration, keeps only
	 * online-device infos whose key equals deviceKey, and if any match, re-adds each measurement
	 * of that location with status UM (device online) or OFF (device offline). Re-adding goes
	 * through addMeasurement, so statistics and MQTT see these status changes as well.
	 */
	private void setDeviceStatus(DeviceKey deviceKey, boolean deviceIsOnline) {
		OffsetDateTime  timestamp = getDeviceOffsetDateTime(deviceKey);
		getAssetMeasurements().stream()
		.map(AssetMeasurements::getMeasurementLocations)
		.flatMap(Collection::stream)
		.forEach(ml -> Stream.of(ml.getMeasurementLocationId()).map(treeService::getNode)
				.map(TreeNode::getConfigurationInfo).filter(Objects::nonNull)
				.flatMap(Collection::stream).map(ConfigurationInfo::getDeviceInfo)
				.filter(DeviceInfo::isOnlineDevice).filter(di -> di.getDeviceKey().equals(deviceKey)).findAny()
				.ifPresent(unused -> ml.getMeasurements().forEach(m ->
				addMeasurement(	updateMeasurementStatus(m, deviceIsOnline ? MeasurementStatus.UM : MeasurementStatus.OFF, timestamp)))));
	}
	



	@Override
	public void addMeasurement(Measurement measurement) {
		// The asset is found from the job id inside the measurement's key; a job that has no asset
		// is logged and not stored.
		Optional<TreeNode> asset = treeService.getAssetOfJobTreeNode(measurement.getId().getJobId());
		if (asset.isPresent()) {
			measurementRepository.addMeasurement(asset.get().getId(), measurement.roundValue());
		} else {
			LOGGER.warn("Could not find asset for measurement {}", measurement);
		}
		// Statistics receive the measurement even when no asset was found, but a status-count
		// message is sent only if statistics return true and an asset exists.
		if (statisticService.addMeasurement(measurement)) {
			asset.ifPresent(treeNode -> statisticMqttService.sendStatusCountsForAsset(treeNode.getId(), this));
		}
	}
	
	@Override
	public void storeDeviceTimeOffset(DeviceKey deviceKey, OffsetDateTime timestamp) {
		OffsetDateTime localtime = OffsetDateTime.now();
		// Positive when the device clock is ahead, e.g. device reports 10:00:30 while local time
		// is 10:00:00, giving 30, so later device-time estimates are now plus 30 seconds.
		long offset = ChronoUnit.SECONDS.between(localtime, timestamp);
		deviceTimeOffsetMap.put(deviceKey, offset);
	}
	
	private OffsetDateTime getDeviceOffsetDateTime(DeviceKey deviceKey) {
		OffsetDateTime now = OffsetDateTime.now();
		// A device that never reported a time gets offset 0, so its estimated time is the local
		// time.
		long deviceTimeOffset = Optional.ofNullable(deviceTimeOffsetMap.get(deviceKey)).orElse(0L);
		return now.plusSeconds(deviceTimeOffset);
	}

	@Override
	public List<AssetMeasurements> getAssetMeasurements() {
		Map<TreeNodeKey, List<Measurement>> measurementsGroupedByAsset = measurementRepository.getMeasurementsGroupedByAsset();
		return measurementsGroupedByAsset.entrySet().stream()
				.map(e -> createAssetMeasurement(e.getKey(), e.getValue()))
				.collect(Collectors.toList());
	}
	
	@Override
	public Optional<OffsetDateTime> getLastMeasurementDateTimeOfAsset(TreeNodeKey assetId) {
		Map<TaskResultKey, Measurement> assetMeasurements = measurementRepository.getAssetMeasurements(assetId);
		// Compares whole epoch seconds only; an asset without measurements yields an empty
		// Optional.
		return assetMeasurements.values().stream()
				.map(Measurement::getTimestamp)
				.max(Comparator.comparingLong(OffsetDateTime::toEpochSecond));
	}
	
	@Override
	public StatusCounts getLastMeasurementStatusCountsOfAsset(TreeNodeKey assetId) {
		
		Map<TaskResultKey, Measurement> assetMeasurements = measurementRepository.getAssetMeasurements(assetId);
		// A measurement without a status counts as OK. Only A and W counts are carried into the
		// result and system events are always 0, e.g. statuses A, A, W, none give alarms 2 and
		// warnings 1.
		Map<MeasurementStatus, Long> measurementStatusCounter = assetMeasurements.values().stream()
				.map(Measurement::getStatus)
				.map(o -> o.orElse(MeasurementStatus.OK))
				.collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
		
		return StatusCounts.builder()
				.assetId(assetId)
				.alarmCounts(measurementStatusCounter.getOrDefault(MeasurementStatus.A, 0L).intValue())
				.warningCounts(measurementStatusCounter.getOrDefault(MeasurementStatus.W, 0L).intValue())
				.systemEventCounts(0)
				.build();
	}

	/**
	 * Assets no longer in the tree are dropped first; then each asset keeps only measurements of
	 * the jobs the tree still places on it.
	 */
	@Override
	public void cleanupConfigurationChange() {
		// Remove Measurements of deleted Assets
		removeUnusedMeasurements(treeService.getAllTreeNodeKeys());

		// Remove Measurements of Jobs moved to other Assets
		treeService.getAssetsAndJobs()
				.forEach(measurementRepository::removeMovedMeasurments);
	}

	
	private void removeUnusedMeasurements(List<TreeNodeKey> treeNodeKeysToKeep) {
		// The key set comes from a new map built by the repository, so removing assets from the
		// repository during this stream does not change the stream's source.
		measurementRepository.getMeasurementsGroupedByAsset().keySet().stream()
		.filter(nodeKey -> !treeNodeKeysToKeep.contains(nodeKey))
		.forEachOrdered(measurementRepository::removeMeasurements);
	}

	private AssetMeasurements createAssetMeasurement(TreeNodeKey assetId, List<Measurement> measurements){

		// Determine OFF-status for Assets with offline devices
		List<DeviceKey> onlineDevices = DeviceServiceHelper.getOnlineDeviceKeys(treeService, assetId);
		// OFF measurements are ignored here because the offline state is decided below from the
		// devices' live connection status instead.
		MeasurementStatus assetStatus = statusCalculator.calculateStatus(assetId, measurements, true);
		Predicate<DeviceKey> isOnlinePredicate = deviceService::getConnectionStatus;
		// One disconnected device among the asset's online devices is enough to mark the whole
		// asset OFF.
		if(onlineDevices.stream().anyMatch(isOnlinePredicate.negate())) {
			assetStatus = MeasurementStatus.OFF;
		}
		
		return AssetMeasurements.builder()
			.status(assetStatus)
			.measurementLocations(createMeasurementLocations(measurements))
			.assetId(assetId)
			.build();
	}
	
	private List<MeasurementLocation> createMeasurementLocations(List<Measurement> measurements){
		// Measurements whose job has no measurement location fall into the Optional.empty group,
		// which createMeasurementLocation turns into null and the filter below drops.
		Map<Optional<TreeNode>, List<Measurement>> groupedByLocation = measurements.stream()
			.collect(Collectors.groupingBy(m -> treeService.getMeasurementLocationForJobTreeNode(m.getId().getJobId())));		
		return groupedByLocation.entrySet().stream()
			.map(e -> createMeasurementLocation(e.getKey(), e.getValue()))
			.filter(Objects::nonNull)
			.collect(Collectors.toList());
	}
	
	private MeasurementLocation createMeasurementLocation(Optional<TreeNode> location, List<Measurement> measurements){
		if(!location.isPresent()) {
			return null;
		}
		TreeNodeKey locationId = location.get().getId();
		return MeasurementLocation.builder()
			.measurementLocationId(locationId)
			.locationStatus(statusCalculator.calculateStatus(locationId, measurements, false))
			.measurements(measurements)
			.build();
	}
	
	/**
	 * Keeps the instant of the given time but expresses it in the old timestamp's zone offset, so
	 * a measurement's offset stays the same after a status update.
	 */
	private Measurement updateMeasurementStatus(Measurement measurement, MeasurementStatus status, OffsetDateTime now) {
		OffsetDateTime adjustedNow = now.withOffsetSameInstant(measurement.getTimestamp().getOffset());
		return Measurement.builder().from(measurement).status(status).timestamp(adjustedNow).build();
	}
	
	/**
	 * Runs once after injection and fills the repository without calling
	 * statisticService.addMeasurement, so restored measurements are neither counted again nor sent
	 * over MQTT.
	 */
	@PostConstruct
	public void restoreState() {
		Collection<Measurement> lastMeasurements = statisticService.getLastMeasurements();
		for (Measurement measurement : lastMeasurements) {
			Optional<TreeNode> asset = treeService.getAssetOfJobTreeNode(measurement.getId().getJobId());
			if(asset.isPresent()) {
				measurementRepository.addMeasurement(asset.get().getId(), measurement.roundValue());
			}else {
				LOGGER.warn("Could not find asset for measurement {}", measurement);
			}
		}
		
	}

	
	
}
