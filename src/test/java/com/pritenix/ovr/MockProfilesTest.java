/*
 * Starts the whole server for each test against a private broker and fresh storage, each time with
 * different mock profiles, and checks what they produce. The inbound broker mocks are checked
 * through MQTT messages, the history mock through stored history, and the repository mock through
 * tree, tasks and anchors. Every test passes its own client id.
 */
package com.pritenix.ovr;

import com.pritenix.ovr.anchor.service.AnchorService;
import com.pritenix.ovr.statistics.service.StatisticService;
import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.task.service.TaskService;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.tree.service.TreeService;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ConfigurableApplicationContext;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Each mock profile, started as a user starts it (job 21).
 */
class MockProfilesTest {

    /**
     * JUnit makes a new folder for each test, so every server starts with empty db and storage
     * paths.
     */
    @TempDir
    Path storage;

    @Test
    void inboundBrokerMockPublishesDeviceDataAndStatus() throws Exception {
        // The subscriber connects before the server starts, so messages published at startup are
        // captured. Resources close in reverse order: server first, then subscriber, then broker.
        try (ExternalBroker external = new ExternalBroker();
             MqttTestClient broker = external.connect().subscribe("vgd/100/#").subscribe("vsc2/100/data");
             ConfigurableApplicationContext server = external.startServer(storage, "ovr-mock-inbound", "mock_inbound_broker")) {
            // await waits up to 15 seconds and takes the first matching message, so these checks
            // need not follow the publish order.
            assertThat(broker.await("vsc2/100/data")).contains("\"dbIdRef\":10", "2003:1");
            assertThat(broker.await("vgd/100/data")).contains("\"dbIdRef\":1", "1002:11");
            assertThat(broker.await("vgd/100/status")).contains("online");
        }
    }

    @Test
    void dynamicMockPublishesDataForEveryKnownTask() throws Exception {
        try (ExternalBroker external = new ExternalBroker();
             MqttTestClient broker = external.connect().subscribe("vgd/100/data");
             ConfigurableApplicationContext server = external.startServer(storage, "ovr-mock-dynamic", "dynamic_mock_inbound_broker")) {
            // Publishing the online sample config makes its tasks known to the server. The await
            // then looks for a data message carrying 1002:11 and skips others on the same topic.
            external.publish("vgd/100/config", "online_config.xml");
            assertThat(broker.await("vgd/100/data", "1002:11")).contains("\"dbIdRef\":1");
        }
    }

    @Test
    void historyMockFillsOnlineAndHandheldHistory() {
        try (ExternalBroker external = new ExternalBroker();
             ConfigurableApplicationContext server = external.startServer(storage, "ovr-mock-history", "mock_repository,mock_history")) {
            // getBean reads the running context directly, so these checks use the services rather
            // than the REST API.
            StatisticService statistics = server.getBean(StatisticService.class);
            // getHistoricalValues is checked with a key from the online sample tree and
            // getHandheldMeasurements with one from the handheld sample tree.
            assertThat(statistics.getHistoricalValues(TaskResultKey.parse("1_1001:2"))).isNotEmpty();
            assertThat(statistics.getHandheldMeasurements(TaskResultKey.parse("10_2001:2"))).isNotEmpty();
        }
    }

    @Test
    void repositoryMockServesTreeTasksAndAnchors() {
        try (ExternalBroker external = new ExternalBroker();
             ConfigurableApplicationContext server = external.startServer(storage, "ovr-mock-repository", "mock_repository")) {
            TreeService tree = server.getBean(TreeService.class);
            // containsExactly also checks order: root 1 comes before root 10.
            assertThat(tree.getRoots()).extracting(TreeNode::getId).containsExactly(TreeNodeKey.parse("1"), TreeNodeKey.parse("10"));
            // getParentId returns an Optional, so contains checks the value it holds.
            assertThat(tree.getNode(TreeNodeKey.parse("10_2003")).getParentId()).contains(TreeNodeKey.parse("10_15"));
            assertThat(server.getBean(TaskService.class).getAllTasks()).hasSize(8);
            // Only checks that an anchor exists for node 1_22, not its position.
            assertThat(server.getBean(AnchorService.class).get(TreeNodeKey.parse("1_22"))).isNotNull();
        }
    }
}
