/*
 * Dispatches MQTT publish messages from the external broker to event-bus addresses chosen by the
 * topic's last token. Topics are split on slashes into segments, with the device prefix first and
 * the serial second; for route topics the third segment is the database id. Configuration messages
 * go to the online or the handheld address depending on whether the prefix belongs to an online
 * device, and status messages are forwarded only for online devices. Data and route messages are
 * always forwarded, with device and serial or database_id headers attached.
 */
package com.pritenix.ovr.mqtt.external.vertx;

import com.google.common.base.Strings;
import com.pritenix.ovr.configuration.model.DeviceType;
import com.pritenix.ovr.mqtt.external.topic.TopicTypeInbound;

import io.vertx.core.Handler;
import io.vertx.core.eventbus.DeliveryOptions;
import io.vertx.core.eventbus.EventBus;
import io.vertx.mqtt.messages.MqttPublishMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncomingMessagesHandler implements Handler<MqttPublishMessage> {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final EventBus eventBus;

    private final String configurationOnlineAddress;
    private final String configurationHandheldAddress;
    private final String dataAddress;
    private final String statusAddress;
    private final String routeFeedbackAddress;

    public IncomingMessagesHandler(EventBus eventBus,
                                   String configurationOnlineAddress,
                                   String configurationHandheldAddress,
                                   String dataAddress,
                                   String statusAddress,
                                   String routeFeedbackAddress) {
        this.eventBus = eventBus;
        this.configurationOnlineAddress = configurationOnlineAddress;
        this.configurationHandheldAddress = configurationHandheldAddress;
        this.dataAddress = dataAddress;
        this.statusAddress = statusAddress;
        this.routeFeedbackAddress = routeFeedbackAddress;
    }

    @Override
    public void handle(MqttPublishMessage event) {
        final String topicName = event.topicName();
        // Vert.x Buffer.toString decodes the payload as UTF-8.
        final String payload = event.payload().toString();

        // The suffixes are checked in this order and the first match wins; a topic matching none
        // of the four tokens is ignored.
        if (topicName.endsWith(TopicTypeInbound.CONFIGURATION.getMqttTopicToken())) {
            handleConfigurationMessage(topicName, payload);
        } else if (topicName.endsWith(TopicTypeInbound.STATUS.getMqttTopicToken())) {
            handleStatusMessage(topicName, payload);
        } else if (topicName.endsWith(TopicTypeInbound.DATA.getMqttTopicToken())) {
            eventBus.publish(dataAddress, payload, optionsFromDeviceTopic(topicName));
        } else if (topicName.endsWith(TopicTypeInbound.ROUTES.getMqttTopicToken())) {
            eventBus.publish(routeFeedbackAddress, payload, optionsFromRouteTopic(topicName));
        }
    }

    private void handleConfigurationMessage(String topicName, String payload) {
        logger.info("Received device configuration on topic " + topicName);
        logger.debug("Configuration content:\n" + payload);
        if (isOnlineDevice(topicName)) {
            eventBus.publish(configurationOnlineAddress, payload, optionsFromDeviceTopic(topicName));
        } else {
            // Handheld configurations are published without headers, because the receiving handler
            // uses only the XML body.
            eventBus.publish(configurationHandheldAddress, payload);
        }
    }

    /**
     * Status from devices that are not online devices, including assetview, is dropped.
     */
    private void handleStatusMessage(String topicName, String payload) {
        if (isOnlineDevice(topicName)) {
            eventBus.publish(statusAddress, payload, optionsFromDeviceTopic(topicName));
        }
    }

    private boolean isOnlineDevice(String topicName) {
        final String topicDevicePrefix = getTopicDevicePrefix(topicName);
        return isThisPrefixOfOnlineDevice(topicDevicePrefix);
    }

    private DeliveryOptions optionsFromRouteTopic(String topicName) {
        // the database id is taken from the third topic segment
        String[] split = topicName.split("/");
        // Example: the topic a/b/42/routes yields database_id 42, while a topic with fewer than
        // three segments throws ArrayIndexOutOfBoundsException.
        String dbID = split[2];

        DeliveryOptions options = new DeliveryOptions();
        options.addHeader("database_id", dbID);

        return options;
    }

    private DeliveryOptions optionsFromDeviceTopic(String topicName) {
        final String topicDevicePrefix = getTopicDevicePrefix(topicName);
        final DeliveryOptions options = new DeliveryOptions();
        options.addHeader("device", topicDevicePrefix);
        options.addHeader("serial", getTopicDeviceSerial(topicName));
        return options;
    }

    /**
     * Receives a prefix, not a full topic; splitting a string that has no slash returns that
     * string, so the second getTopicDevicePrefix call yields the same prefix.
     */
    private boolean isThisPrefixOfOnlineDevice(String topicName) {
        final String topicDevicePrefix = getTopicDevicePrefix(topicName);
        // assetview counts as not online, compared case-insensitively, before DeviceType is
        // consulted.
        if ("assetview".equalsIgnoreCase(topicDevicePrefix)) {
            return false;
        } else {
            return DeviceType.isThisPrefixOfOnlineDevice(topicDevicePrefix);
        }
    }

    @SuppressWarnings("UnstableApiUsage")
    private String getTopicDevicePrefix(String topicName) {
        // A null or empty topic yields null instead of being split.
        if (!Strings.isNullOrEmpty(topicName)) {
            String[] split = topicName.split("/");
            return split[0];
        } else {
            return null;
        }
    }

    @SuppressWarnings("UnstableApiUsage")
    private String getTopicDeviceSerial(String topicName) {
        if (!Strings.isNullOrEmpty(topicName)) {
            String[] split = topicName.split("/");
            // A topic without a slash throws ArrayIndexOutOfBoundsException here.
            return split[1];
        } else {
            return null;
        }
    }

}
