/*
 * Every second after the previous run finishes, reads all tasks from the task service and builds
 * one measurement message for each device referenced by a task's configurations. It publishes each
 * message to that device's data topic through the external MQTT gateway. A message carries a key
 * built from the job's node id and the task's result id, a random status drawn by device kind, a
 * random value and the current time. Tasks with no configurations, or with both online and
 * handheld devices, are skipped with an info log.
 */
package com.pritenix.ovr.mqtt.external.mock;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.DeviceInfo;
import com.pritenix.ovr.measurement.model.MeasurementStatus;
import com.pritenix.ovr.mqtt.external.dto.DeviceMeasurement;
import com.pritenix.ovr.mqtt.external.dto.DeviceMeasurementKey;
import com.pritenix.ovr.mqtt.external.dto.DeviceMeasurementMessage;
import com.pritenix.ovr.mqtt.vertx.service.MqttGateway;
import com.pritenix.ovr.task.model.Task;
import com.pritenix.ovr.task.service.TaskService;

import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@Profile("dynamic_mock_inbound_broker")
public class DynamicMeasurementMessageMockService {

	private final Logger logger = LoggerFactory.getLogger(getClass());
	private ObjectMapper objectMapper;
	private MqttGateway mqttExternalGateway;
	private TaskService taskService;

	@Autowired
	public DynamicMeasurementMessageMockService(@Qualifier("externalMqttGateway") MqttGateway mqttExternalGateway,
			TaskService taskService,
			ObjectMapper objectMapper) {
		this.taskService = taskService;
		this.mqttExternalGateway = mqttExternalGateway;
		this.objectMapper = objectMapper;
	}

	@Scheduled(fixedDelay = 1000)
	public void sendMockedData() {
		List<Task> allTasks = taskService.getAllTasks();
		// The map pairs each message with the device it was built for, so the next step can
		// publish every message on its own device's data topic.
		var messagesWithTargetDevices = generateMeasurementMessagesForEveryTaskDevices(allTasks);
		messagesWithTargetDevices.forEach(this::sendMeasurementMessageAsDevice);
	}

	private Map<DeviceMeasurementMessage, DeviceInfo> generateMeasurementMessagesForEveryTaskDevices(List<Task> allTasks) {
		// Per-task maps are flattened into one map; Collectors.toMap without a merge function
		// throws IllegalStateException if two entries have equal message keys.
		return allTasks.stream().map(this::generateDeviceMeasurementMessageForTask).flatMap(m -> m.entrySet().stream())
				.collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue()));
	}

	private Map<DeviceMeasurementMessage, DeviceInfo> generateDeviceMeasurementMessageForTask(Task task) {
		var dmk = createDeviceMeasurementKeyForTask(task);
		var deviceInfoOfTask = getTaskDeviceType(task);
		// A null result covers both the empty-configuration case and the mixed online/handheld
		// case; an empty map keeps the merge step above working.
		if (deviceInfoOfTask == null) {
			logger.info("task " + task + " has conflicted configurations. Coundn't clarify type of device source.");
			return Map.of();
		}
		return deviceInfoOfTask.stream()
				.collect(Collectors.toMap(deviceInfo -> {
					var dm = createDeviMeasurement(dmk, deviceInfo);
					return createMeasurementMessageForTask(dm, task);
				}, deviceInfo -> deviceInfo));
	}

	private DeviceMeasurementKey createDeviceMeasurementKeyForTask(Task task) {
		// The node id is optional on the job, and a missing one throws here, which aborts the
		// whole run rather than only this task.
		return DeviceMeasurementKey.of(
				task.getId().getJobId().getNodeId()
						.orElseThrow(() -> new IllegalStateException("Jobs always have a node ID")),
				Optional.of(task.getId().getResultId()));
	}

	private DeviceMeasurement createDeviMeasurement(DeviceMeasurementKey dmk, DeviceInfo deviceInfo) {
		// The status distribution depends on whether the device is online or handheld; the
		// timestamp is wrapped into the optional field the builder expects.
		return DeviceMeasurement.builder().id(dmk).status(generateRandomMeasurementStatusForDevice(deviceInfo))
				.ts(Optional.ofNullable(OffsetDateTime.now())).value(MessageMockServiceHelper.generateRandomMeasurementValue()).build();

	}

	private DeviceMeasurementMessage createMeasurementMessageForTask(DeviceMeasurement dm, Task task) {
		// Each message holds exactly one measurement and references the job's database id.
		return DeviceMeasurementMessage.builder().dbIdRef(task.getId().getJobId().getDatabaseId()).measurements(List.of(dm))
				.ts(OffsetDateTime.now()).build();
	}

	private void sendMeasurementMessageAsDevice(DeviceMeasurementMessage message, DeviceInfo di) {
		String messagePayload;
		try {
			// Publishing sits inside the try, so a serialization failure skips only this message
			// and the remaining entries are still sent.
			messagePayload = objectMapper.writer().forType(DeviceMeasurementMessage.class).writeValueAsString(message);
			mqttExternalGateway.publish(di.getDataTopic(), messagePayload);
		} catch (JsonProcessingException e) {
			logger.error("Sending measurement message went wrong", e);
		}

	}

	private Set<DeviceInfo> getTaskDeviceType(Task task) {
		// Grouping on a boolean gives at most two groups, so a size other than 1 means either no
		// configurations or a mix of online and handheld devices.
		var onlineHandheldConfigurations = task.getConfigurationInfo().stream()
				.collect(Collectors.groupingBy(conf -> conf.getDeviceInfo().isOnlineDevice()));

		if (onlineHandheldConfigurations.size() != 1) {
			// this is the case if a task misses the configuration, or if the task has
			// handheld and online devices as source.
			return null;
		}
		// Regrouping by device removes duplicates when several configurations share a device; only
		// the key set is used.
		Map<DeviceInfo, List<ConfigurationInfo>> deviceConfiguration = onlineHandheldConfigurations.values().stream()
				.flatMap(Collection::stream).collect(Collectors.groupingBy(conf -> conf.getDeviceInfo()));

		return deviceConfiguration.keySet();
	}

	private MeasurementStatus generateRandomMeasurementStatusForDevice(DeviceInfo deviceInfo) {
		return deviceInfo.isOnlineDevice() ? MessageMockServiceHelper.generateRandomOnlineMeasurementStatus()
				: MessageMockServiceHelper.generateRandomHandheldMeasurementStatus();
	}

}
