/*
 * Sends each given device an XML order that turns on forced data publishing, published through the
 * gateway on the device's type/serial/order topic. The duration passed at construction decides
 * whether the order's element carries a duration attribute.
 */
package com.pritenix.ovr.command.model;

import com.pritenix.ovr.configuration.model.DeviceKey;
import com.pritenix.ovr.mqtt.vertx.service.MqttGateway;

import java.util.List;

public class ForceDataPublishingCommand extends Command{
    /**
     * Sentinel value: with this duration, tagCommand writes the element without a duration
     * attribute.
     */
    public static final int DURATION_INFINITE = -1;
    public static final int DURATION_BURST = 5;
    public static final int DURATION_HAMSTER = 120;

    private List<DeviceKey> deviceKeys;
    private MqttGateway mqttGateway;
    private int duration = DURATION_INFINITE;

    public ForceDataPublishingCommand(List<DeviceKey> deviceKeys, MqttGateway mqtt, final int duration) {
        this.deviceKeys = deviceKeys;
        this.mqttGateway = mqtt;
        this.duration = duration;
    }

    @Override
    public void execute() {
        // Publishes once per key and rebuilds the payload each time, so an empty list sends
        // nothing.
        deviceKeys.forEach(k -> {
            mqttGateway.publish(getOrderTopic(k),  getPayload());
        });
    }
    private String getPayload() {
        return String.join("\n",
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                                "<order xmlns=\"http://www.pritenix.com/cm\" version=\"1.1\" " +
                                "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                                "xsi:schemaLocation=\"http://www.pritenix.com/cm ../../../Online/order.xsd\">",
                tagTimeStamp(),
                 tagCommand(),
                "</order>" );

    }

    private String tagCommand() {
        if(duration==DURATION_INFINITE){
            return "<mqtt_force_data_publishing>true</mqtt_force_data_publishing>";
        }

        // Any other value is written as given, so DURATION_BURST yields duration="5".
        return String.format("<mqtt_force_data_publishing duration=\"%d\">true</mqtt_force_data_publishing>", duration);
    }

    private String getOrderTopic(DeviceKey deviceKey) {
        // For type "X" and serial "12" the topic is "X/12/order".
        return String.join("/",
                deviceKey.getDeviceType(),
                deviceKey.getDeviceSerial(),
                "order");
    }

}
