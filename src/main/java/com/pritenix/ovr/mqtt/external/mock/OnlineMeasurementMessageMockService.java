/*
 * Runs only under the mock_inbound_broker profile and feeds the external MQTT gateway with fake
 * traffic for a VIBGUARD device with serial 100. Every second it re-reads a measurement template
 * from the classpath, gives each measurement a random status and value, stamps the message with
 * the current time and publishes the JSON on the data topic. Every ten seconds a status task
 * publishes an online or offline status file and sets the onlineToggle flag that the data task
 * checks, so measurements stop while the device is reported offline.
 */
package com.pritenix.ovr.mqtt.external.mock;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritenix.ovr.configuration.model.DeviceType;
import com.pritenix.ovr.mqtt.external.dto.DeviceMeasurement;
import com.pritenix.ovr.mqtt.external.dto.DeviceMeasurementMessage;
import com.pritenix.ovr.mqtt.external.topic.TopicTypeInbound;
import com.pritenix.ovr.mqtt.vertx.service.MqttGateway;

import java.io.IOException;
import java.net.URL;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@Profile({ "mock_inbound_broker" })
public class OnlineMeasurementMessageMockService {

    // The topic is the VIBGUARD device prefix, serial 100 and the data token joined with slashes;
    // IncomingMessagesHandler reads the first two segments as device and serial.
    private static final String VGD_TOPIC = DeviceType.VIBGUARD.getDevicePrefix() + "/100/" + TopicTypeInbound.DATA.getMqttTopicToken();
    // The leading slash makes Class.getResource look the file up from the classpath root rather
    // than from this class's package.
    private static final String RESOURCE = "/mock_online_measurements.json";

    private static final String VGD_TOPIC_STATUS = DeviceType.VIBGUARD.getDevicePrefix() + "/100/" + TopicTypeInbound.STATUS.getMqttTopicToken();
    // These locations carry the classpath: prefix because they are loaded through the Spring
    // ResourceLoader in ResourceReader, not through Class.getResource.
    private static final String RESOURCE_STATUS_ONLINE = "classpath:mock_online_device_status_online.json";
    private static final String RESOURCE_STATUS_OFFLINE = "classpath:mock_online_device_status_offline.json";

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private ObjectMapper objectMapper;
    private MqttGateway mqttExternalGateway;
    private final ResourceReader reader;

    @Autowired
    public OnlineMeasurementMessageMockService(@Qualifier(value = "externalMqttGateway") MqttGateway mqttExternalGateway, ObjectMapper objectMapper, ResourceReader reader) {
        this.mqttExternalGateway = mqttExternalGateway;
        this.objectMapper = objectMapper;
        this.reader = reader;
    }

    @Scheduled(fixedRate = 1000)
    public void sendMockData() {
        try {
            // Skips publishing while the status task has last reported the device offline.
            if (onlineToggle) {
                final DeviceMeasurementMessage measurementBlueprint = getInboundMeasurementMessageBlueprint();
                final String payload = generateMessagePayloadWithRandomValues(measurementBlueprint);
                mqttExternalGateway.publish(VGD_TOPIC, payload);
            }
        } catch (IOException e) {
            logger.warn("Mock message enable to send message.", e);
        }
    }

    // Shared with sendMockData: the counter drives the status cycle and the flag gates data
    // publishing.
    private int onlineToggleCounter = 0;
    private boolean onlineToggle = true;

    @Scheduled(fixedRate = 10000)
    public void sendMockStatus() {
        try {
            // Worked cycle: the tick with counter 0 publishes online, counters 1 to 4 publish
            // nothing, and counter 5 publishes offline and resets to -1, which the increment below
            // turns into 0. The next tick is therefore online again, so the device is reported
            // online for about 50 seconds and offline for about 10.
            if (onlineToggleCounter % 5 == 0) {
                if (onlineToggleCounter == 5) {
                    onlineToggle = false;
                    onlineToggleCounter = -1;
                } else {
                    onlineToggle = true;
                }
                final String fileResource = onlineToggle ? RESOURCE_STATUS_ONLINE : RESOURCE_STATUS_OFFLINE;
                mqttExternalGateway.publish(VGD_TOPIC_STATUS, reader.readFromResource(fileResource));
            }
            onlineToggleCounter++;
        } catch (Exception e) {
            logger.warn("Mock message enable to send message.", e);
        }
    }

    // Parses the template file anew on every call, so each message starts from the file's current
    // content.
    private DeviceMeasurementMessage getInboundMeasurementMessageBlueprint() throws IOException {
        final URL fileResource = OnlineMeasurementMessageMockService.class.getResource(RESOURCE);
        return objectMapper.readValue(fileResource, DeviceMeasurementMessage.class);
    }

    // Copies each template measurement with a fresh random status and value, then copies the
    // message with those measurements and the current timestamp; every other field comes from the
    // template unchanged.
    private String generateMessagePayloadWithRandomValues(DeviceMeasurementMessage measurementBlueprint) throws JsonProcessingException {
        final List<DeviceMeasurement> randomMeasurements = measurementBlueprint.getMeasurements().stream().map(measurement -> {
            return DeviceMeasurement.builder()
                    .from(measurement)
                    .status(MessageMockServiceHelper.generateRandomOnlineMeasurementStatus())
                    .value(MessageMockServiceHelper.generateRandomMeasurementValue())
                    .build();
        }).collect(Collectors.toList());

        final DeviceMeasurementMessage randomMessage = DeviceMeasurementMessage.builder()
                .from(measurementBlueprint)
                .measurements(randomMeasurements)
                .ts(OffsetDateTime.now())
                .build();

        return objectMapper.writer()
                .forType(DeviceMeasurementMessage.class)
                .writeValueAsString(randomMessage);
    }
}
