/*
 * Forwards event-bus messages to the MQTT broker. The "topic" header names the MQTT topic and the
 * string body becomes the payload, sent at QoS 0 with the retain flag fixed at construction.
 */
package com.pritenix.ovr.mqtt.vertx.handlers;

import io.netty.handler.codec.mqtt.MqttQoS;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.eventbus.Message;
import io.vertx.mqtt.MqttClient;

public class PublishMessageHandler implements Handler<Message<String>> {

    private final MqttClient client;
    private final boolean retainMessages;

    public PublishMessageHandler(MqttClient client, boolean retainMessages) {
        this.client = client;
        this.retainMessages = retainMessages;
    }

    @Override
    public void handle(Message<String> m) {
        // MqttGateway.publish sets this header; a message sent without it yields a null topic.
        String topic = m.headers().get("topic");
        String payload = m.body();
        client.publish(topic, Buffer.buffer(payload), MqttQoS.AT_MOST_ONCE, false, retainMessages);
    }
}
