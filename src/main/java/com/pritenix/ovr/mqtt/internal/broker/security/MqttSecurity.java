/*
 * Declares the checks for MQTT connection, publish and read access, each answered with a boolean.
 */
package com.pritenix.ovr.mqtt.internal.broker.security;

public interface MqttSecurity
{

	boolean checkValid(String clientId, String username, byte[] password);

	boolean canWrite(String topic, String user, String client);

	public boolean canRead(String topic, String user, String client);
}
