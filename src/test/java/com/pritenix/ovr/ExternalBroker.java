package com.pritenix.ovr;

import io.moquette.broker.Server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * The external MQTT broker of the tests: an in-JVM Moquette broker on a free port, started once.
 * It sets the settings that point the server at it and at a fresh storage folder.
 */
public final class ExternalBroker {

    public static final int PORT = freePort();

    static {
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(PORT));
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        try {
            new Server().startServer(properties);
            Path storage = Files.createTempDirectory("ovr-test");
            System.setProperty("mqtt.url", "tcp://127.0.0.1:" + PORT);
            System.setProperty("db.path", storage.resolve("db").toString());
            System.setProperty("ovr.storage", storage.resolve("ovr").toString());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private ExternalBroker() {
    }

    public static MqttTestClient client() {
        return MqttTestClient.connect(PORT, null, null);
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
