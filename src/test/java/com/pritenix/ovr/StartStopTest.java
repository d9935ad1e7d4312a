package com.pritenix.ovr;

import com.pritenix.ovr.device.service.DeviceService;
import com.pritenix.ovr.configuration.model.DeviceKey;
import com.pritenix.ovr.version.Version1Service;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

import static com.pritenix.ovr.ServerTest.eventually;
import static com.pritenix.ovr.ServerTest.publish;
import static org.assertj.core.api.Assertions.assertThat;

/**
 * The server started and stopped as a whole: the offline status on stop, and the expiry that
 * outlives a restart (jobs 1 and 22).
 */
class StartStopTest {

    @TempDir
    Path storage;

    @Test
    void stopPublishesOfflineStatusAndExpiryOutlivesRestart() throws Exception {
        String statusTopic = "assetview/ovr-restart/status";
        MqttTestClient frontEnd = ExternalBroker.client().subscribe(statusTopic);
        try (ConfigurableApplicationContext server = start()) {
            assertThat(frontEnd.await(statusTopic)).contains("online");
            publish("vgd/100/config", "online_config.xml");
            publish("vgd/100/status", "status_online.json");
            eventually(() -> server.getBean(DeviceService.class).getConnectionStatus(DeviceKey.parse("vgd:100")));
            assertThat(server.getBean(Version1Service.class).isExpired()).isFalse();

            String afterExpiry = ServerTest.sample("online_data.json").replace("2021-01-15", "2021-02-01");
            try (MqttTestClient device = ExternalBroker.client()) {
                device.publish("vgd/100/data", afterExpiry);
            }
            eventually(() -> server.getBean(Version1Service.class).isExpired());
        }
        assertThat(frontEnd.await(statusTopic)).contains("offline");
        frontEnd.close();
        try (ConfigurableApplicationContext server = start()) {
            assertThat(server.getBean(Version1Service.class).isExpired()).isTrue();
        }
    }

    private ConfigurableApplicationContext start() {
        return SpringApplication.run(OVRServerApplication.class, "--server.port=0", "--mqtt.clientId=ovr-restart",
                "--mqtt.url=tcp://127.0.0.1:" + ExternalBroker.PORT,
                "--db.path=" + storage.resolve("db"), "--ovr.storage=" + storage.resolve("ovr"));
    }
}
