/*
 * Once an hour, reads a measurement-message blueprint from a JSON classpath resource and gives
 * each of its measurements a random handheld status and a random value. It sets the message
 * timestamp to now and publishes the result on a fixed handheld data topic for device id 100. The
 * steps run in order: read, randomize, serialize, then publish. Any IOException along the way,
 * including JSON parse and serialization errors, is logged as a warning, and that hour's message
 * is not sent.
 */
package com.pritenix.ovr.mqtt.external.mock;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritenix.ovr.configuration.model.DeviceType;
import com.pritenix.ovr.mqtt.external.dto.DeviceMeasurement;
import com.pritenix.ovr.mqtt.external.dto.DeviceMeasurementMessage;
import com.pritenix.ovr.mqtt.external.topic.TopicTypeInbound;
import com.pritenix.ovr.mqtt.vertx.service.MqttGateway;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Mocks incoming mqtt messages from vsc2 handheld devices, by sending mqtt messages to
 * ovr broker. The mocked sent message has crucial information for
 * the measurement processing like node reference, measurements and measurement values parsed.
 * All mocked data from handheld device will be manipulated by random to better reflect
 * the normal operations situation.
 */
@Service
@Profile("mock_inbound_broker")
public class HandheldMeasurementMessageMockService {

	// assumed that the mocked vsc2 has device id 100
	private static final String VSC2_TOPIC = DeviceType.VIBSCANNER_2.getDevicePrefix() + "/100/" + TopicTypeInbound.DATA.getMqttTopicToken();

	/**
	 * The resource is read and parsed again on every run; the parsed blueprint is not cached.
	 */
	private static final String RESOURCE = "classpath:mock_handheld_measurements.json";

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private ObjectMapper objectMapper;

	private MqttGateway mqttExternalGateway;

	private final ResourceReader reader;

	@Autowired
	public HandheldMeasurementMessageMockService(@Qualifier("externalMqttGateway") MqttGateway mqttExternalGateway,
			ObjectMapper objectMapper,
			ResourceReader reader) {
		this.mqttExternalGateway = mqttExternalGateway;
		this.objectMapper = objectMapper;
		this.reader = reader;
	}

	/**
	 * 1000*60*60 = 3,600,000 ms, so runs start one hour apart, measured from each run's start.
	 */
	@Scheduled(fixedRate = 1000*60*60)
	public void sendMockData() {
		try {
			DeviceMeasurementMessage measurementBlueprint = getInboundMeasurementMessageBlueprint();
			String payload = generateMessagePayloadWithRandomValues(measurementBlueprint);
			mqttExternalGateway.publish(VSC2_TOPIC, payload);
		} catch (IOException e) {
			// JsonProcessingException extends IOException, so serialization failures from the
			// randomizing step end up here as well.
			logger.warn("Mock message enable to send message.", e);
		}
	}

	private DeviceMeasurementMessage getInboundMeasurementMessageBlueprint()
			throws JsonParseException, JsonMappingException, IOException {
		return objectMapper
				.readValue(reader.readFromResource(RESOURCE), DeviceMeasurementMessage.class);
	}

	private String generateMessagePayloadWithRandomValues(DeviceMeasurementMessage measurementBlueprint)
			throws JsonProcessingException {
		// Copying each blueprint measurement with from(...) keeps its other fields and replaces
		// only status and value.
		var randomMeasurements = measurementBlueprint.getMeasurements().stream()
				.map(measurement -> DeviceMeasurement.builder().from(measurement)
						.status(MessageMockServiceHelper.generateRandomHandheldMeasurementStatus())
						.value(MessageMockServiceHelper.generateRandomMeasurementValue()).build())
				.collect(Collectors.toList());

		// The blueprint's remaining fields are copied, the randomized measurement list is
		// supplied, and the timestamp is reset to the current time.
		var randomMessage = DeviceMeasurementMessage.builder().from(measurementBlueprint)
				.measurements(randomMeasurements).ts(OffsetDateTime.now()).build();

		return objectMapper.writer().forType(DeviceMeasurementMessage.class).writeValueAsString(randomMessage);
	}

}
