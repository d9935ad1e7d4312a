/*
 * Lets application code send MQTT messages without holding the client. publish puts the topic in a
 * header and broadcasts the payload on the event-bus address, where a PublishMessageHandler
 * registered after connect picks it up.
 */
package com.pritenix.ovr.mqtt.vertx.service;

import io.vertx.core.eventbus.DeliveryOptions;
import io.vertx.core.eventbus.EventBus;

public class MqttGateway {

    private final EventBus eventBus;
    private final String eventBusAdress;

    public MqttGateway(EventBus eventBus, String eventBusAdress) {
        this.eventBus = eventBus;
        this.eventBusAdress = eventBusAdress;
    }

    public void publish(String topic, String payload) {
        DeliveryOptions options = new DeliveryOptions();
        options.addHeader("topic", topic);
        // publish delivers to every consumer at the address; before any consumer is registered,
        // the message is simply not delivered.
        eventBus.publish(eventBusAdress, payload, options);
    }

}
