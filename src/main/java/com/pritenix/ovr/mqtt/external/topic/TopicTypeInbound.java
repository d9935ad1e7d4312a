/*
 * Maps each inbound message kind to the topic suffix that IncomingMessagesHandler matches with
 * endsWith to route it.
 */
package com.pritenix.ovr.mqtt.external.topic;

public enum TopicTypeInbound {
    DATA("data"),
    CONFIGURATION("config"),
    STATUS("status"),
    ROUTES("routes");

    private final String mqttTopicToken;

    TopicTypeInbound(String mqttTopicToken) {
        this.mqttTopicToken = mqttTopicToken;
    }

    public String getMqttTopicToken() {
        return mqttTopicToken;
    }
}
