package com.pritenix.ovr;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * An external MQTT broker of the tests: an in-JVM Moquette broker on a free port. The shared one
 * serves the Spring test context; its settings point the server at it and at a fresh storage
 * folder. Tests that start servers of their own use brokers of their own, so that their devices
 * do not reach the shared server.
 */
public final class ExternalBroker implements AutoCloseable {

    /**
     * SHARED must come before PORT and the static block, which run in text order and read its
     * port.
     */
    private static final ExternalBroker SHARED = new ExternalBroker();

    public static final int PORT = SHARED.port;

    static {
        try {
            // A fresh temporary folder on each run, so stored db and ovr data never carry over.
            Path storage = Files.createTempDirectory("ovr-test");
            // Spring Boot lets command-line arguments override these system properties, which is
            // how startServer points other servers elsewhere.
            System.setProperty("mqtt.url", "tcp://127.0.0.1:" + PORT);
            System.setProperty("db.path", storage.resolve("db").toString());
            System.setProperty("ovr.storage", storage.resolve("ovr").toString());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Each broker, shared or not, gets its own port.
     */
    private final int port = freePort();
    private final Server server = new Server();

    public ExternalBroker() {
        this(null);
    }

    /**
     * A broker whose authenticator checks the clients that give a user name; the others connect
     * anonymously.
     */
    public ExternalBroker(IAuthenticator authenticator) {
        Properties properties = new Properties();
        // Loopback only; with websockets and persistence off the broker uses one TCP port and
        // writes no files.
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        try {
            // The broker starts here in the constructor; a failure to bind surfaces as
            // UncheckedIOException.
            server.startServer(new MemoryConfig(properties), null, null, authenticator, null);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * A client of the shared broker.
     */
    public static MqttTestClient client() {
        return SHARED.connect();
    }

    public MqttTestClient connect() {
        return MqttTestClient.connect(port, null, null);
    }

    /**
     * Publishes a sample payload, as a device does.
     */
    public void publish(String topic, String sampleName) {
        try (MqttTestClient device = connect()) {
            device.publish(topic, ServerTest.sample(sampleName));
        }
    }

    /**
     * Starts the whole server against this broker on its own storage folder, as `java -jar` does.
     */
    public ConfigurableApplicationContext startServer(Path storage, String clientId, String profiles) {
        // Port 0 makes the server pick a free HTTP port; the arguments win over the shared system
        // properties.
        return SpringApplication.run(OVRServerApplication.class, "--server.port=0", "--mqtt.clientId=" + clientId,
                "--mqtt.url=tcp://127.0.0.1:" + port, "--spring.profiles.active=" + profiles,
                "--db.path=" + storage.resolve("db"), "--ovr.storage=" + storage.resolve("ovr"));
    }

    @Override
    public void close() {
        server.stopServer();
    }

    private static int freePort() {
        // Port 0 asks the system for a free port; the socket is closed again so the broker can
        // bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
