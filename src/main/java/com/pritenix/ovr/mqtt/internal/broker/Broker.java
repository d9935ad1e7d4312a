/*
 * Lets callers publish a text payload to a topic of the embedded broker, optionally keeping it for
 * later subscribers.
 */
package com.pritenix.ovr.mqtt.internal.broker;

public interface Broker {

    void publishInternal(String topic, String payload, boolean retaining);

}
