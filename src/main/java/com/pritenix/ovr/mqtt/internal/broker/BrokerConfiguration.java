/*
 * Creates the broker bean, and outside the mqtt_tests profile it also starts an MQTT server on
 * port 18830 that hands every new connection to that broker.
 */
package com.pritenix.ovr.mqtt.internal.broker;

import com.pritenix.ovr.mqtt.internal.broker.security.MqttSecurity;

import io.vertx.core.Vertx;
import io.vertx.mqtt.MqttServer;
import io.vertx.mqtt.MqttServerOptions;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
public class BrokerConfiguration {

    @Bean
    @Profile("!mqtt_tests")
    public MqttServer mqttServer(Vertx vertx, MqttSecurity security) {
        MqttServerOptions options = new MqttServerOptions();
        options.setPort(18830);

        MqttServer server = MqttServer.create(vertx, options);
        // Inside a Spring configuration class, this direct call returns the container's broker
        // singleton rather than a new instance.
        server.endpointHandler(broker(security));
        server.listen();

        return server;
    }

    @Bean
    public OVRMqttBroker broker(MqttSecurity security) {
        return new OVRMqttBroker(security);
    }
}
