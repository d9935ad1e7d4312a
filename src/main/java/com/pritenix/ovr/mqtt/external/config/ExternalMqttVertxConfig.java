/*
 * Defines the Spring beans for the external MQTT connection and the event bus addresses that
 * broker traffic is spread over. externalMQTTClient sets credentials, client id, keep-alive, retry
 * settings and a retained offline will, then attaches a handler that forwards incoming messages to
 * the five public addresses. Because this is a Spring configuration class, calls to
 * externalMQTTClient from the other bean methods return the one managed client rather than
 * building new ones.
 */
package com.pritenix.ovr.mqtt.external.config;

import com.pritenix.ovr.mqtt.external.dto.OvrBrokerMessageHelper;
import com.pritenix.ovr.mqtt.external.vertx.IncomingMessagesHandler;
import com.pritenix.ovr.mqtt.vertx.handlers.ConnectHandler;
import com.pritenix.ovr.mqtt.vertx.handlers.ExceptionHandler;
import com.pritenix.ovr.mqtt.vertx.handlers.PublishMessageHandler;
import com.pritenix.ovr.mqtt.vertx.service.MqttGateway;

import io.vertx.core.Vertx;
import io.vertx.core.eventbus.EventBus;
import io.vertx.mqtt.MqttClient;
import io.vertx.mqtt.MqttClientOptions;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ExternalMqttVertxConfig {

    /**
     * The gateway and the connect handler both receive this name, which links them on the event
     * bus.
     */
    private static final String EXTERNAL_MQTT_ADDRESS = "externalPublish";

    /**
     * Public so that ExternalMqttVerticle registers its consumers under the same names passed to
     * IncomingMessagesHandler below.
     */
    public static final String CONFIGURATION_ONLINE_ADDRESS = "CONFIGURATION.ONLINE.ADDRESS";
    public static final String CONFIGURATION_HANDHELD_ADDRESS = "CONFIGURATION.HANDHELD.ADDRESS";
    public static final String ROUTE_INFO_FEEDBACK_ADDRESS = "ROUTE.INFO.FEEDBACK.ADDRESS";
    public static final String DATA_ADDRESS = "DATA.ADDRESS";
    public static final String STATUS_ADDRESS = "STATUS.ADDRESS";

    private final Vertx vertx;
    private final EventBus eventBus;
    private final MqttConfigProperties properties;

    @Autowired
    public ExternalMqttVertxConfig(final Vertx vertx,
                                   final EventBus eventBus,
                                   final MqttConfigProperties properties) {
        this.vertx = vertx;
        this.eventBus = eventBus;
        this.properties = properties;
    }

    @Bean
    public MqttClient externalMQTTClient() {
        final MqttClientOptions options = new MqttClientOptions();
        options.setUsername(properties.getUsername());
        options.setPassword(properties.getPassword());
        // Integer.MAX_VALUE lifts the size limit on incoming messages.
        options.setMaxMessageSize(Integer.MAX_VALUE);
        options.setClientId(properties.getClientId());

        // reconnection config
        options.setReconnectInterval(100L);
        // 100 ms between attempts, with Integer.MAX_VALUE attempts, so in practice it never gives
        // up.
        options.setReconnectAttempts(Integer.MAX_VALUE);

        // connection config
        options.setKeepAliveTimeSeconds(properties.getKeepAliveTime());
        // If the connection drops without a clean disconnect, the broker publishes the retained
        // offline message on the status topic; ExternalMqttVerticle.stop sends the same message
        // itself on a clean shutdown.
        options.setWillFlag(true);
        options.setWillMessage(OvrBrokerMessageHelper.offlineStatusMessage());
        options.setWillRetain(true);
        options.setWillTopic(OvrBrokerMessageHelper.generateStatusTopic(properties));

        return MqttClient.create(vertx, options)
                .exceptionHandler(new ExceptionHandler())
                .publishHandler(new IncomingMessagesHandler(eventBus,
                        CONFIGURATION_ONLINE_ADDRESS,
                        CONFIGURATION_HANDHELD_ADDRESS,
                        DATA_ADDRESS,
                        STATUS_ADDRESS,
                        ROUTE_INFO_FEEDBACK_ADDRESS));
    }

    @Bean
    public PublishMessageHandler externalPublishMessageHandler() {
        return new PublishMessageHandler(externalMQTTClient(), false);
    }

    @Bean
    public MqttGateway externalMqttGateway() {
        return new MqttGateway(eventBus, EXTERNAL_MQTT_ADDRESS);
    }

    @Bean
    public ConnectHandler externalConnectHandler() {
        return new ConnectHandler(eventBus, externalPublishMessageHandler(), EXTERNAL_MQTT_ADDRESS,
                properties, externalMQTTClient());
    }

}
