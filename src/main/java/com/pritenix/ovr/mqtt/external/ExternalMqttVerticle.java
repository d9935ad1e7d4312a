/*
 * Keeps an MQTT client connected to the external broker and feeds broker traffic to event bus
 * handlers. start connects to the host and port of the configured URL and reconnects whenever the
 * connection closes. Once connected it subscribes to every topic, and it registers one consumer
 * per event bus address. stop clears the shared reconnect flag before announcing an offline status
 * and disconnecting, so neither the close handler nor a pending retry timer opens a new connection
 * afterwards.
 */
package com.pritenix.ovr.mqtt.external;

import com.pritenix.ovr.mqtt.external.config.MqttConfigProperties;
import com.pritenix.ovr.mqtt.external.dto.OvrBrokerMessageHelper;
import com.pritenix.ovr.mqtt.external.vertx.IncomingHandheldConfigurationsHandler;
import com.pritenix.ovr.mqtt.external.vertx.IncomingMeasurementsHandler;
import com.pritenix.ovr.mqtt.external.vertx.IncomingOnlineConfigurationsHandler;
import com.pritenix.ovr.mqtt.external.vertx.IncomingRoutesChecksumHandler;
import com.pritenix.ovr.mqtt.external.vertx.IncomingStatusHandler;
import com.pritenix.ovr.mqtt.vertx.handlers.ConnectHandler;

import io.netty.handler.codec.mqtt.MqttQoS;
import io.vertx.core.AbstractVerticle;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.eventbus.EventBus;
import io.vertx.mqtt.MqttClient;

import java.net.URI;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import static com.pritenix.ovr.mqtt.external.config.ExternalMqttVertxConfig.CONFIGURATION_HANDHELD_ADDRESS;
import static com.pritenix.ovr.mqtt.external.config.ExternalMqttVertxConfig.CONFIGURATION_ONLINE_ADDRESS;
import static com.pritenix.ovr.mqtt.external.config.ExternalMqttVertxConfig.DATA_ADDRESS;
import static com.pritenix.ovr.mqtt.external.config.ExternalMqttVertxConfig.ROUTE_INFO_FEEDBACK_ADDRESS;
import static com.pritenix.ovr.mqtt.external.config.ExternalMqttVertxConfig.STATUS_ADDRESS;

@Component
public class ExternalMqttVerticle extends AbstractVerticle {
    /**
     * One-second wait before retrying a connect attempt that failed, used only on the
     * failed-connect path in connect.
     */
    private static final long RECONNECT_DELAY_MILLIS = 1_000;

    private final MqttConfigProperties properties;
    private final MqttClient client;
    private final ConnectHandler connectHandler;
    private final EventBus eventBus;
    private final IncomingOnlineConfigurationsHandler onlineConfigurationsHandler;
    private final IncomingHandheldConfigurationsHandler handheldConfigurationsHandler;
    private final IncomingMeasurementsHandler measurementsHandler;
    private final IncomingStatusHandler statusHandler;
    private final IncomingRoutesChecksumHandler routeChecksumHandler;

    private boolean reconnect = true; // when verticle is stopped, prevent calling reconnect again

    @Autowired
    public ExternalMqttVerticle(final MqttConfigProperties properties,
                                @Qualifier("externalMQTTClient") final MqttClient client,
                                @Qualifier("externalConnectHandler") final ConnectHandler connectHandler,
                                final EventBus eventBus,
                                final IncomingOnlineConfigurationsHandler onlineConfigurationsHandler,
                                final IncomingHandheldConfigurationsHandler handheldConfigurationsHandler,
                                final IncomingMeasurementsHandler measurementsHandler,
                                final IncomingStatusHandler statusHandler,
                                final IncomingRoutesChecksumHandler routeChecksumHandler) {
        this.properties = properties;
        this.client = client;
        this.connectHandler = connectHandler;
        this.eventBus = eventBus;
        this.onlineConfigurationsHandler = onlineConfigurationsHandler;
        this.handheldConfigurationsHandler = handheldConfigurationsHandler;
        this.measurementsHandler = measurementsHandler;
        this.statusHandler = statusHandler;
        this.routeChecksumHandler = routeChecksumHandler;
    }

    public void stop() {
        // Cleared first because the disconnect below fires the close handler registered in start,
        // which would otherwise connect again.
        reconnect = false;
        // Publishes the offline status retained, with QoS 1, on the topic the client's will
        // message also uses, so a clean shutdown leaves the broker the same retained status as a
        // dropped connection; the two booleans are dup false and retain true.
        client.publish(OvrBrokerMessageHelper.generateStatusTopic(properties),
                Buffer.buffer(OvrBrokerMessageHelper.offlineStatusMessage()),
                MqttQoS.AT_LEAST_ONCE,
                false,
                true);
        client.disconnect();
    }

    public void start() throws Exception {
        // A malformed URL throws URISyntaxException, which start declares; only host and port are
        // used, and a URL without an explicit port gives -1.
        final URI uri = new URI(properties.getUrl());

        connect(uri);

        // Each close seen while reconnect is still true starts a new connect to the same URI; the
        // handler stays on the client, so it also covers every later connection.
        client.closeHandler(closed -> {
            if (reconnect) {
                connect(uri);
            }
        });

        // One consumer per address; the same five constants are handed to the client's publish
        // handler in ExternalMqttVertxConfig.
        eventBus.consumer(CONFIGURATION_ONLINE_ADDRESS, onlineConfigurationsHandler);
        eventBus.consumer(CONFIGURATION_HANDHELD_ADDRESS, handheldConfigurationsHandler);
        eventBus.consumer(DATA_ADDRESS, measurementsHandler);
        eventBus.consumer(STATUS_ADDRESS, statusHandler);
        eventBus.consumer(ROUTE_INFO_FEEDBACK_ADDRESS, routeChecksumHandler);
    }

    /**
     * A connect that the broker refuses is tried again after a delay, as no close follows it.
     */
    private void connect(URI uri) {
        client.connect(uri.getPort(), uri.getHost(), connectResult -> {
            connectHandler.handle(connectResult);
            if (connectResult.succeeded()) {
                // QoS 0 gives at-most-once delivery for the '#' wildcard, and the subscription is
                // renewed on every successful connect, including reconnects.
                client.subscribe("#", 0); // subscribe whole broker after connection is established!
            } else if (reconnect) {
                // Keeps retrying every RECONNECT_DELAY_MILLIS until a connect succeeds or stop
                // clears reconnect.
                vertx.setTimer(RECONNECT_DELAY_MILLIS, timer -> connect(uri));
            }
        });
    }
}
