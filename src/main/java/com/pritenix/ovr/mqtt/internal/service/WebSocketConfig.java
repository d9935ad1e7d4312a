/*
 * Registers a WebSocket endpoint at /mqtt, served by an MqttWSTunnel built on the injected Vert.x
 * instance, and supplies the application's TaskScheduler bean.
 */
package com.pritenix.ovr.mqtt.internal.service;

import com.pritenix.ovr.mqtt.internal.config.MqttBrokerConfig;

import io.vertx.core.Vertx;

import java.util.concurrent.Executors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ConcurrentTaskScheduler;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

@Configuration
@EnableWebSocket
public class WebSocketConfig implements WebSocketConfigurer {

    @Autowired
    private MqttBrokerConfig mqttBrokerConfig;
    @Autowired
    private Vertx vertx;


    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        // One handler instance is created here at registration and serves every WebSocket session
        // opened on /mqtt.
        registry.addHandler(
                new MqttWSTunnel(vertx),
                "/mqtt"
        );
    }

    @Bean
    public TaskScheduler taskScheduler() {
        // The scheduler is backed by a single thread, so scheduled tasks run one at a time and a
        // long-running task delays the rest.
        return new ConcurrentTaskScheduler(Executors.newSingleThreadScheduledExecutor());
    }

}
