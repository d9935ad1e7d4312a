package com.pritenix.ovr.mqtt.external.dto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritenix.ovr.mqtt.external.config.MqttConfigProperties;
import com.pritenix.ovr.mqtt.external.topic.TopicTypeInbound;

/**
 * Helper class, to provide basic information about OVR mqtt messages
 * Mqtt topic generation is needed for:
 * - status topic (ovr heartbeat message)
 * - message topic (routes checksum message)
 */
public class OvrBrokerMessageHelper {

	public static final String OVR_TYPE_PREFIX = "assetview";

	public static final String OVR_ROUTE_LIST_POSTFIX = "routes";

	/**
	 * Filled once in the static block and only read afterwards.
	 */
	private static String OVR_ONLINE_MESSAGE;

	private static String OVR_OFFLINE_MESSAGE;

	/**
	 * Both payloads are serialized once at class load; a serialization failure turns into
	 * ExceptionInInitializerError and makes the class unusable.
	 */
	static
	{
		final ObjectMapper objMapper = new ObjectMapper();

		// Only the connection status is set; the second argument is null.
		final ImmutableBrokerConnectionStatusMessage dtoToSendOffline = ImmutableBrokerConnectionStatusMessage.of(ConnectionStatus.OFFLINE, null);
		final ImmutableBrokerConnectionStatusMessage dtoToSendOnline  = ImmutableBrokerConnectionStatusMessage.of(ConnectionStatus.ONLINE, null);
		try
		{
			OVR_OFFLINE_MESSAGE = objMapper.writer()
					.forType(ImmutableBrokerConnectionStatusMessage.class)
					.writeValueAsString(dtoToSendOffline);
			OVR_ONLINE_MESSAGE = objMapper.writer()
					.forType(ImmutableBrokerConnectionStatusMessage.class)
					.writeValueAsString(dtoToSendOnline);
		}
		catch (JsonProcessingException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Generates status mqtt topic for ovr status maintenance
	 * @param mqttProperties mqtt properties containing the ovr client id
	 * @return the full status mqtt topic to be used by the ovr
	 */
	public static String generateStatusTopic(MqttConfigProperties mqttProperties) {
		// Builds "assetview/<clientId>/<status token>", so the client id must not be null or
		// String.join prints "null".
		return String.join("/", OVR_TYPE_PREFIX, mqttProperties.getClientId(), TopicTypeInbound.STATUS.getMqttTopicToken());
	}

	/**
	 * Returns the status message payload indicating that the broker is in online state.
	 * @return status message of json format
	 */
	public static String onlineStatusMessage() {
		return OVR_ONLINE_MESSAGE;
	}

	/**
	 * Returns the status message payload indicating that the broker is in offline state.
	 * @return status message of json format
	 */
	public static String offlineStatusMessage() {
		return OVR_OFFLINE_MESSAGE;
	}

	/**
	 * Generates mqtt routes checksum message topic for given device
	 * @param mqttProperties mqtt properties containing the ovr client id
	 * @param databaseId the node database id of the target device
	 * @return the full routes checksum list message topic to be used by the ovr for specific node
	 */
	public static String generateRoutesChecksumTopicWithGivenDatabaseId(MqttConfigProperties mqttProperties, Long databaseId) {
		// Example: client id "c1" and database id 42 give "assetview/c1/42/routes"; a null
		// databaseId throws when it is unboxed.
		return String.join("/", OVR_TYPE_PREFIX, mqttProperties.getClientId(), Long.toString(databaseId), OVR_ROUTE_LIST_POSTFIX);
	}
}
