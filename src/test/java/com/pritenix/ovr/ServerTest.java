/*
 * Base for Spring Boot tests that run the full server on a random HTTP port against the shared
 * in-JVM broker. The static helpers load sample payloads from the classpath, publish them as a
 * device would, and poll until a condition holds.
 */
package com.pritenix.ovr;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;

/**
 * The server as it runs, against the in-JVM external broker, with the sample device payloads.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ServerTest {

    protected static final int BROKER_PORT = ExternalBroker.PORT;

    /**
     * Injected from the running context, so subclasses see the client id and db path the server
     * actually uses.
     */
    @Value("${mqtt.clientId}")
    protected String clientId;

    @Value("${db.path}")
    protected Path dbPath;

    @LocalServerPort
    protected int port;

    public static String sample(String name) {
        try {
            // Reads the named classpath resource as UTF-8 text.
            return StreamUtils.copyToString(new ClassPathResource(name).getInputStream(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            // Wrapped unchecked so that callers, lambdas included, need no throws clause.
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Publishes a sample payload to the external broker, as a device does.
     */
    public static void publish(String topic, String sampleName) {
        // Opens a new client for each call and closes it once publish returns.
        try (MqttTestClient device = ExternalBroker.client()) {
            device.publish(topic, sample(sampleName));
        }
    }

    /**
     * Polls every 100 ms with a deadline of about 15 seconds. A condition that already holds
     * returns without sleeping.
     */
    public static void eventually(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met in time");
            }
            Thread.sleep(100);
        }
    }
}
