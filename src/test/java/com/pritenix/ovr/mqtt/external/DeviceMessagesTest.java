/*
 * Runs the server against the external broker and plays the part of a field device. It publishes
 * sample configuration, status and data messages and then checks what the server does with them.
 * The checks cover the files written under the database path, the orders sent back to the device,
 * the routes published for a handheld, and the connection, asset status and history values that
 * the services report. Several tests publish the offline status at the end, which puts the device
 * back in the state the other tests expect.
 */
package com.pritenix.ovr.mqtt.external;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritenix.ovr.ExternalBroker;
import com.pritenix.ovr.MqttTestClient;
import com.pritenix.ovr.ServerTest;
import com.pritenix.ovr.configuration.model.DeviceKey;
import com.pritenix.ovr.device.service.DeviceService;
import com.pritenix.ovr.measurement.model.AssetMeasurements;
import com.pritenix.ovr.measurement.model.MeasurementStatus;
import com.pritenix.ovr.measurement.service.MeasurementService;
import com.pritenix.ovr.statistics.service.StatisticService;
import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.nio.file.Files;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The messages of the field devices on the external broker, jobs 1 to 6.
 */
class DeviceMessagesTest extends ServerTest {

    /**
     * This is the device key that the vgd/100 topics belong to, and it is used to query its
     * connection status.
     */
    private static final DeviceKey DEVICE = DeviceKey.parse("vgd:100");

    /**
     * This is the storage directory, which is separate from the inherited database path; ovr.info
     * is written here.
     */
    @Value("${ovr.storage}")
    private java.nio.file.Path ovrStorage;

    @Autowired
    private DeviceService deviceService;

    @Autowired
    private MeasurementService measurementService;

    @Autowired
    private StatisticService statisticService;

    @Autowired
    private ObjectMapper objectMapper;

    @Test
    void startWritesDefaultUserMigrationsAndInfo() throws Exception {
        // These files exist straight after startup, before any message has been sent.
        assertThat(dbPath.resolve("users/admin.json")).exists();
        assertThat(Files.readString(dbPath.resolve("model_versions.json")))
                .contains("com.pritenix.ovr.user.repository.OVRUserRepository", "XodusConfig", "BrokerLifecycle");
        assertThat(ovrStorage.resolve("ovr.info")).exists();
    }

    @Test
    void onlineConfigurationStoresTreeAndTasksAndOrdersDataPublishing() throws Exception {
        // The subscription is made before the configuration is published so that the order sent in
        // reply is not missed.
        try (MqttTestClient client = ExternalBroker.client().subscribe("vgd/100/order")) {
            publish("vgd/100/config", "online_config.xml");
            assertThat(client.await("vgd/100/order")).contains("<mqtt_force_data_publishing");
        }
        assertThat(Files.readString(dbPath.resolve("tree.json")))
                .contains("\"1_10\"", "\"1_20\"", "\"1_1001\"", "\"1_1002\"").doesNotContain("\"1_1003\"");
        assertThat(Files.readString(dbPath.resolve("tasks.json")))
                .contains("\"1_1001:2\"", "\"1_1001:5\"", "\"1_1002:10\"", "\"1_1002:11\"");
    }

    @Test
    void handheldConfigurationPublishesRoutesChecksumsAndRepublishesOnChange() throws Exception {
        // The routes topic includes the inherited client id, so it is specific to this server
        // instance.
        String routesTopic = "assetview/" + clientId + "/10/routes";
        try (MqttTestClient client = ExternalBroker.client()) {
            publish("vsc2/100/config", "handheld_config.xml");
            // The subscription is made after the configuration is published, so the first routes
            // message received is the one the server published.
            client.subscribe(routesTopic);
            assertThat(objectMapper.readTree(client.await(routesTopic))).isEqualTo(objectMapper.readTree(sample("routes.json")));

            // The routes are published again with one value replaced by "1". The server is
            // expected to publish the original routes again, and the await waits for a message
            // that contains the original value.
            client.publish(routesTopic, sample("routes.json").replace("1349085237", "1"));
            assertThat(objectMapper.readTree(client.await(routesTopic, "1349085237"))).isEqualTo(objectMapper.readTree(sample("routes.json")));
        }
    }

    @Test
    void deviceStatusAndMeasurementsUpdateAssetsAndStatistics() throws Exception {
        publish("vgd/100/config", "online_config.xml");
        publish("vgd/100/status", "status_online.json");
        // Status handling is asynchronous, so the test polls until the device reports as connected
        // before it sends data.
        eventually(() -> deviceService.getConnectionStatus(DEVICE));

        publish("vgd/100/data", "online_data.json");
        // The test waits on asset 1_20 and then checks 1_10 directly. After that data message,
        // 1_20 must be A and 1_10 must be W.
        eventually(() -> assetStatuses().get(TreeNodeKey.parse("1_20")) == MeasurementStatus.A);
        assertThat(assetStatuses()).containsEntry(TreeNodeKey.parse("1_10"), MeasurementStatus.W);
        // The same data message also has to produce history for task 1_1001:2.
        assertThat(statisticService.getHistoricalValues(TaskResultKey.parse("1_1001:2"))).isNotEmpty();

        publish("vgd/100/status", "status_offline.json");
        eventually(() -> !deviceService.getConnectionStatus(DEVICE));
        // The offline status must change both the connection flag and the asset status, which
        // becomes OFF.
        eventually(() -> assetStatuses().get(TreeNodeKey.parse("1_10")) == MeasurementStatus.OFF);
    }

    @Test
    void deviceWithAnotherConfigurationChecksumIsAskedToResendIt() throws Exception {
        publish("vgd/100/config", "online_config.xml");
        try (MqttTestClient device = ExternalBroker.client().subscribe("vgd/100/order")) {
            // The sample status is changed so that it no longer matches the stored configuration.
            // The server must answer by ordering the device to resend its configuration.
            device.publish("vgd/100/status", sample("status_online.json").replace("1234567890", "42"));
            assertThat(device.await("vgd/100/order", "send_configuration_via_mqtt")).contains("<order");
        }
        // Publishing the offline status leaves the device offline for the tests that follow.
        publish("vgd/100/status", "status_offline.json");
    }

    /**
     * Collectors.toMap throws if two measurements share an asset id or if a status is null, so
     * either case fails the test.
     */
    private Map<TreeNodeKey, MeasurementStatus> assetStatuses() {
        return measurementService.getAssetMeasurements().stream()
                .collect(Collectors.toMap(AssetMeasurements::getAssetId, AssetMeasurements::getStatus));
    }
}
