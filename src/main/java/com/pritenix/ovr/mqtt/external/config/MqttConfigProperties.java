/*
 * Settings for connecting to the external MQTT broker. Spring binds them from the properties under
 * the mqtt prefix through the setters.
 */
package com.pritenix.ovr.mqtt.external.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Connection to the external MQTT broker the devices publish on.
 */
@Configuration
@ConfigurationProperties("mqtt")
public class MqttConfigProperties
{
	/**
	 * Null until the property is bound, like the other string settings.
	 */
	private String url;
	private String clientId;
	private String username;
	private String password;
	/**
	 * Stays 0 when no property sets it, the Java default for an int field.
	 */
	private int keepAliveTime;

	public String getUrl()
	{
		return url;
	}

	public String getClientId()
	{
		return clientId;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}

	public int getKeepAliveTime()
	{
		return keepAliveTime;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setClientId(String clientId)
	{
		this.clientId = clientId;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setKeepAliveTime(int keepAliveTime)
	{
		this.keepAliveTime = keepAliveTime;
	}
}
