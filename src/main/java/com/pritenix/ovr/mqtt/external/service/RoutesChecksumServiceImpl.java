/*
 * Keeps the broker's retained route-checksum messages in step with the server's configuration
 * tree. For each root node of type DATABASE it lists the checksum, compile time and route id of
 * every configuration whose device is not an online device. It publishes that set as a retained
 * JSON message on the database's topic and remembers the message. When a checksum message read
 * back for a database was never published here, the retained message is cleared and all databases
 * are published again. Both public methods are synchronized, which serializes access to the
 * remembered set.
 */
package com.pritenix.ovr.mqtt.external.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.NodeType;
import com.pritenix.ovr.mqtt.external.config.MqttConfigProperties;
import com.pritenix.ovr.mqtt.external.dto.OvrBrokerMessageHelper;
import com.pritenix.ovr.mqtt.external.dto.ProcessedRoute;
import com.pritenix.ovr.mqtt.external.dto.RoutesChecksumMessage;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.service.TreeService;

import io.netty.handler.codec.mqtt.MqttQoS;
import io.vertx.core.buffer.Buffer;
import io.vertx.mqtt.MqttClient;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class RoutesChecksumServiceImpl implements RoutesChecksumService {

    private static final Logger LOGGER = LoggerFactory.getLogger(RoutesChecksumServiceImpl.class);

    @Autowired
    private TreeService treeService;
    @Autowired
    private MqttConfigProperties mqttProperties;

    @Qualifier("externalMQTTClient")
    @Autowired
    private MqttClient client;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Grows with every successful publish and is only ever added to, so any message published
     * since startup counts as valid; membership uses RoutesChecksumMessage's equals and hashCode.
     */
    private final Set<RoutesChecksumMessage> PROPAGATED_ROUTES_CHECKSUM = new HashSet<>();

    @Override
    public synchronized void publishServerRoutesChecksumsToBroker() {
        final List<TreeNode> roots = treeService.getRoots();
        roots.forEach(databaseNode -> publishDatabaseRoutesChecksumToBroker(databaseNode));
    }

    @Override
    public synchronized void verifyRoutesChecksumWithServersRouteChecksums(RoutesChecksumMessage message,
                                                                           Long databaseId) {
        // Example: a retained message left from an older configuration is not in the set, so it is
        // cleared and the current checksums are published in its place.
        if (!PROPAGATED_ROUTES_CHECKSUM.contains(message)) {
            LOGGER.debug("Routes checksum doesn't existing in system - clearing broker retained message.");
            clearRetainedRoutesChecksumMessageOnBroker(message, databaseId);
            publishServerRoutesChecksumsToBroker();
        } else {
            LOGGER.debug("Valid database routes checksum received from broker.");
        }
    }

    private void clearRetainedRoutesChecksumMessageOnBroker(RoutesChecksumMessage route, Long databaseId) {
        final String databaseRouteTopic =
                OvrBrokerMessageHelper.generateRoutesChecksumTopicWithGivenDatabaseId(mqttProperties, databaseId);
        // A retained publish with an empty payload makes an MQTT broker drop the retained message
        // on that topic.
        sendRetainedRouteMessage(databaseRouteTopic, "");
    }

    /**
     * Package-private and unsynchronized, it is called here only from the synchronized public
     * methods; roots of any other node type are skipped.
     */
    void publishDatabaseRoutesChecksumToBroker(TreeNode database) {
        if (database.getType() == NodeType.DATABASE) {
            final RoutesChecksumMessage databaseRoutesMessage =
                    generateRoutesChecksumMessage(database.getConfigurationInfo());

            final String databaseRouteTopic =
                    OvrBrokerMessageHelper
                            .generateRoutesChecksumTopicWithGivenDatabaseId(mqttProperties, database.getId().getDatabaseId());

            try {
                final String payload = objectMapper.writeValueAsString(databaseRoutesMessage);
                sendRetainedRouteMessage(databaseRouteTopic, payload);
                // The message is recorded only after the publish call returns without an
                // exception, so a serialization failure leaves the set unchanged and is only
                // logged.
                PROPAGATED_ROUTES_CHECKSUM.add(databaseRoutesMessage);
                LOGGER.debug(
                        "Routes information from db = " + database.getId()
                                .getDatabaseId() + " with " + databaseRoutesMessage.getProcessedRoute()
                                .size() + " routes has been send.");
            } catch (Exception e) {
                LOGGER.error(
                        "Routes information from db = " + database.getId().getDatabaseId() + "wasn't not send.", e);
            }
        }
    }

    private void sendRetainedRouteMessage(final String topic, final String payload) {
        // Publishes at QoS 1, not marked as a duplicate, with the retain flag set so that
        // subscribers joining later still receive the latest checksums.
        this.client.publish(topic, Buffer.buffer(payload), MqttQoS.AT_LEAST_ONCE, false, true);
    }

    private RoutesChecksumMessage generateRoutesChecksumMessage(Collection<ConfigurationInfo> configurationList) {
        // Configurations of online devices are left out, and collecting into a set merges routes
        // that are equal by ProcessedRoute's equals.
        final Set<ProcessedRoute> routeChecksums = configurationList.stream()
                .filter(config -> !config.getDeviceInfo()
                        .isOnlineDevice())
                .map(config -> ProcessedRoute.builder()
                        .checksum(config.getChecksum())
                        .routeCompileTime(config.getOmtInfo()
                                .getCompilationTime())
                        .routeId(config.getOmtInfo()
                                .getRouteId())
                        .build())
                .collect(Collectors.toSet());
        return RoutesChecksumMessage.builder()
                .processedRoute(routeChecksums)
                .build();
    }
}
