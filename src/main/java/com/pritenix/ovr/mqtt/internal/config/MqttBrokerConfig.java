package com.pritenix.ovr.mqtt.internal.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Bound from the "mqttbroker" properties; the defaults here apply when none are set.
 */
@Configuration
@ConfigurationProperties("mqttbroker")
public class MqttBrokerConfig
{
	private int mqttPort = 18830;
	private int websocketPort = 18888;

	private String bindIp = "0.0.0.0";

	/**
	 * The "broker" folder under the storage path, e.g. "/data" gives "/data/broker".
	 */
	@Value("${ovr.storage}/broker")
	private String internalStorePath;

	public int getMqttPort()
	{
		return mqttPort;
	}

	public int getWebsocketPort()
	{
		return websocketPort;
	}

	public String getBindIp()
	{
		return bindIp;
	}

	public String getInternalStorePath()
	{
		return internalStorePath;
	}

	public void setBindIp(String bindIp)
	{
		this.bindIp = bindIp;
	}

	public void setInternalStorePath(String internalStorePath)
	{
		this.internalStorePath = internalStorePath;
	}

	public void setMqttPort(int mqttPort)
	{
		this.mqttPort = mqttPort;
	}

	public void setWebsocketPort(int websocketPort)
	{
		this.websocketPort = websocketPort;
	}
}
