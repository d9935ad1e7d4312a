/*
 * Sends each listed device an XML order asking it to send its configuration over MQTT, on the
 * device's type/serial/order topic.
 */
package com.pritenix.ovr.command.model;

import com.pritenix.ovr.configuration.model.DeviceKey;
import com.pritenix.ovr.mqtt.vertx.service.MqttGateway;

import java.util.List;

public class ResendConfigurationCommand extends Command{
	List<DeviceKey> deviceKeys;
	MqttGateway mqttGateway;

	public  ResendConfigurationCommand(List<DeviceKey> deviceKeys, MqttGateway mqtt){
		this.deviceKeys = deviceKeys;
		this.mqttGateway = mqtt;
	}
	@Override
	public void execute() {
		// Publishes once per key with a freshly built payload, so an empty list publishes nothing.
		deviceKeys.forEach(k->{
			mqttGateway.publish(getOrderTopic(k), getPayload());
		});
	}

	private String getPayload(){
		// Joined with newlines, the order is: XML declaration, opening order element, timestamp
		// tag, command tag, closing order element.
		return String.join("\n",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
						"<order xmlns=\"http://www.pritenix.com/cm\" version=\"1.1\" " +
						"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
						"xsi:schemaLocation=\"http://www.pritenix.com/cm ../../../Online/order.xsd\">",
				tagTimeStamp(),
				tagCommand(),
				"</order>" );

	}

	private String tagCommand(){
		return "<send_configuration_via_mqtt>true</send_configuration_via_mqtt>";
	}
	private String getOrderTopic(DeviceKey deviceKey){
		return String.join("/",
				deviceKey.getDeviceType(),
				deviceKey.getDeviceSerial(),
				"order");
	}


}
