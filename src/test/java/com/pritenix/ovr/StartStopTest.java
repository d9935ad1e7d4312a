/*
 * Runs the whole server against a private broker on a temporary folder while a front end client
 * watches its status topic. One test stops and restarts the server on the same storage. The other
 * starts the server with a broker that refuses connects until a flag flips.
 */
package com.pritenix.ovr;

import com.pritenix.ovr.device.service.DeviceService;
import com.pritenix.ovr.configuration.model.DeviceKey;
import com.pritenix.ovr.version.Version1Service;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ConfigurableApplicationContext;

import static com.pritenix.ovr.ServerTest.eventually;
import static org.assertj.core.api.Assertions.assertThat;

/**
 * The server started and stopped as a whole: the offline status on stop, a connect to the
 * external broker that is refused at first, and the expiry that outlives a restart (jobs 1 and 22).
 */
class StartStopTest {

    /**
     * One folder per test, shared by both server starts inside a test, so the restart reads what
     * the first run stored.
     */
    @TempDir
    Path storage;

    @Test
    void stopPublishesOfflineStatusAndExpiryOutlivesRestart() throws Exception {
        String statusTopic = "assetview/ovr-restart/status";
        // The front end subscribes before the server starts, so the first online status is not
        // missed.
        try (ExternalBroker broker = new ExternalBroker(); MqttTestClient frontEnd = broker.connect().subscribe(statusTopic)) {
            try (ConfigurableApplicationContext server = broker.startServer(storage, "ovr-restart", "default")) {
                assertThat(frontEnd.await(statusTopic)).contains("online");
                broker.publish("vgd/100/config", "online_config.xml");
                broker.publish("vgd/100/status", "status_online.json");
                // Waiting for the device to count as connected ensures the config and status were
                // handled before the data below is sent.
                eventually(() -> server.getBean(DeviceService.class).getConnectionStatus(DeviceKey.parse("vgd:100")));
                assertThat(server.getBean(Version1Service.class).isExpired()).isFalse();

                try (MqttTestClient device = broker.connect()) {
                    // The sample data with one date replaced by a later one. After this data
                    // arrives, the check below expects the server to report itself expired.
                    device.publish("vgd/100/data", ServerTest.sample("online_data.json").replace("2021-01-15", "2021-02-01"));
                }
                eventually(() -> server.getBean(Version1Service.class).isExpired());
            }
            // Closing the context above stopped the server, and the offline status is expected
            // then.
            assertThat(frontEnd.await(statusTopic)).contains("offline");
            try (ConfigurableApplicationContext server = broker.startServer(storage, "ovr-restart", "default")) {
                // A new context on the same storage is expired at once, so the flag outlived the
                // first context.
                assertThat(server.getBean(Version1Service.class).isExpired()).isTrue();
            }
        }
    }

    @Test
    void aConnectTheBrokerRefusesIsTriedAgain() throws Exception {
        String statusTopic = "assetview/ovr-refused/status";
        AtomicBoolean brokerAccepts = new AtomicBoolean();
        // The front end gives no user name and connects anonymously. Connects that do give one ask
        // the authenticator, which answers with the flag, false at first.
        try (ExternalBroker broker = new ExternalBroker((clientId, username, password) -> brokerAccepts.get());
             MqttTestClient frontEnd = broker.connect().subscribe(statusTopic);
             ConfigurableApplicationContext server = broker.startServer(storage, "ovr-refused", "default")) {
            // The flag flips only after startServer returns, so an online status shows a connect
            // made after a refused one.
            brokerAccepts.set(true);
            assertThat(frontEnd.await(statusTopic)).contains("online");
        }
    }
}
