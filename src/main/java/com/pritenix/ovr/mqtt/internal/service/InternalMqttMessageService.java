/*
 * Publishes a payload to a topic built from a format string and its variables.
 */
package com.pritenix.ovr.mqtt.internal.service;

public interface InternalMqttMessageService
{

	void sendMessage(boolean retaining, Object payload, String topic, Object... topicVariables);


}
