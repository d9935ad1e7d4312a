package com.pritenix.ovr.mqtt.vertx;

import com.pritenix.ovr.mqtt.external.ExternalMqttVerticle;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.EventBus;
import io.vertx.mqtt.MqttClient;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.SmartLifecycle;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The Vert.x instance of the server and its event bus; the external MQTT verticle is deployed on it
 * when the context has started and undeployed (publishing the offline status) on shutdown.
 */
@Configuration
public class VertxConfig {

    /**
     * 50 steps of 100 ms give at most 5 seconds of waiting for the broker.
     */
    private static final int CONNECT_WAIT_STEPS = 50;

    /**
     * Spring stops lifecycle beans before it destroys beans, so the verticle is undeployed before
     * Vert.x closes.
     */
    @Bean(destroyMethod = "close")
    public Vertx vertx() {
        return Vertx.vertx();
    }

    @Bean
    public EventBus eventBus(Vertx vertx) {
        return vertx.eventBus();
    }

    @Bean
    public SmartLifecycle externalMqttVerticleDeployment(Vertx vertx, ExternalMqttVerticle verticle,
                                                         @Qualifier("externalMQTTClient") MqttClient client) {
        return new SmartLifecycle() {
            private volatile String deploymentId;

            @Override
            public void start() {
                // Blocks until deployment completes or 30 s pass. A failure aborts start-up with
                // IllegalStateException.
                deploymentId = await(promise -> vertx.deployVerticle(verticle, promise));
                // The scheduled jobs start next and publish through the connection, so it is
                // waited for a few seconds; without a broker the server starts all the same.
                for (int i = 0; i < CONNECT_WAIT_STEPS && !client.isConnected(); i++) {
                    // After an interrupt the flag stays set, so the remaining sleeps return at
                    // once and the wait ends early.
                    sleep();
                }
            }

            @Override
            public void stop() {
                // Undeploy yields no value, so its result is mapped to a null String to fit await.
                await(promise -> vertx.undeploy(deploymentId, ar -> promise.handle(ar.map((String) null))));
                // Once cleared, isRunning reports false.
                deploymentId = null;
            }

            @Override
            public boolean isRunning() {
                return deploymentId != null;
            }
        };
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Turns a callback-style Vert.x call into a blocking one.
     */
    private static String await(Consumer<Handler<AsyncResult<String>>> action) {
        CompletableFuture<String> future = new CompletableFuture<>();
        // The handler can run on a Vert.x thread. The future hands its result over to the waiting
        // thread.
        action.accept(ar -> {
            if (ar.succeeded()) {
                future.complete(ar.result());
            } else {
                future.completeExceptionally(ar.cause());
            }
        });
        try {
            // A timeout, an interruption and a failed deployment all end as IllegalStateException,
            // with the cause kept.
            return future.get(30, TimeUnit.SECONDS);
        } catch (Exception ex) {
            throw new IllegalStateException("Vert.x deployment failed", ex);
        }
    }
}
