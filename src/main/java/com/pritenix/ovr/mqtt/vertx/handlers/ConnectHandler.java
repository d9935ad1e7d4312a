/*
 * Reacts to the MQTT client's connection acknowledgement. After a successful connect it subscribes
 * the publish handler to the event-bus address, so queued application messages start flowing to
 * the broker. It then publishes a retained online status message on the configured status topic. A
 * failed connect does nothing here.
 */
package com.pritenix.ovr.mqtt.vertx.handlers;

import com.pritenix.ovr.mqtt.external.config.MqttConfigProperties;
import com.pritenix.ovr.mqtt.external.dto.OvrBrokerMessageHelper;

import io.netty.handler.codec.mqtt.MqttQoS;
import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.eventbus.EventBus;
import io.vertx.mqtt.MqttClient;
import io.vertx.mqtt.messages.MqttConnAckMessage;

import org.springframework.beans.factory.annotation.Autowired;

public class ConnectHandler implements Handler<AsyncResult<MqttConnAckMessage>> {

    private final EventBus eventBus;
    private final String eventBusAdress;
    private final PublishMessageHandler messageHandler;
    private final MqttConfigProperties properties;
    private final MqttClient mqttClient;

    @Autowired
    public ConnectHandler(
            EventBus eventBus,
            PublishMessageHandler messageAction,
            String eventBusAdress,
            MqttConfigProperties properties,
            MqttClient mqttClient
    ) {
        this.eventBus = eventBus;
        this.messageHandler = messageAction;
        this.eventBusAdress = eventBusAdress;
        this.properties = properties;
        this.mqttClient = mqttClient;
    }

    @Override
    public void handle(AsyncResult<MqttConnAckMessage> event) {
        if (event.succeeded()) {
            // Each call registers a new consumer, so if this handler runs for two successful
            // connects, every event-bus message reaches two consumers and is published twice.
            eventBus.consumer(eventBusAdress, messageHandler);
            sendOnlineStatusMessageToBroker();
        }
    }

    private void sendOnlineStatusMessageToBroker() {
        // Sent at QoS 0, not marked duplicate, and retained, so the broker keeps this online
        // status as the topic's last value and hands it to clients that subscribe later.
        mqttClient.publish(
                OvrBrokerMessageHelper.generateStatusTopic(properties),
                Buffer.buffer(OvrBrokerMessageHelper.onlineStatusMessage()),
                MqttQoS.AT_MOST_ONCE,
                false,
                true
        );
    }
}
