/*
 * Runs an embedded MQTT broker in which each connection is checked through MqttSecurity, tracked
 * by client id, and has its subscribe and unsubscribe requests recorded in a shared
 * SubscriptionTree. Payloads enter only through publishInternal, which sends them at QoS 0 to
 * every matching client and can store them as the topic's retained message. A new subscription
 * immediately receives the retained messages that match it. The endpoint map, subscription tree
 * and retained map are shared by all connections. The close and disconnect handlers remove a
 * client only if the map still holds that same endpoint.
 */
package com.pritenix.ovr.mqtt.internal.broker;

import com.pritenix.ovr.mqtt.internal.broker.security.MqttSecurity;
import com.pritenix.ovr.mqtt.internal.broker.subscriptions.SubscriptionTree;

import io.netty.handler.codec.mqtt.MqttConnectReturnCode;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.mqtt.MqttAuth;
import io.vertx.mqtt.MqttEndpoint;
import io.vertx.mqtt.MqttTopicSubscription;
import io.vertx.mqtt.messages.MqttSubscribeMessage;
import io.vertx.mqtt.messages.MqttUnsubscribeMessage;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

public class OVRMqttBroker implements Handler<MqttEndpoint>, Broker {

    /**
     * Holds at most one live endpoint per client id, and a reconnect replaces it.
     */
    private final Map<String, MqttEndpoint> endpoints = new ConcurrentHashMap<>();
    private final SubscriptionTree subscriptionTree = new SubscriptionTree();
    /**
     * Keeps the last retained payload per exact topic. A later retained publish overwrites it, and
     * nothing in this class removes entries.
     */
    private final Map<String, Buffer> retainedMessages = new ConcurrentHashMap<>();
    private final MqttSecurity mqttSecurity;

    @Autowired
    public OVRMqttBroker(MqttSecurity mqttSecurity) {
        this.mqttSecurity = mqttSecurity;
    }

    @Override
    public void handle(MqttEndpoint endpoint) {
        MqttAuth auth = endpoint.auth();
        // A client that connects without credentials is refused with the same code as one with bad
        // credentials.
        if (auth == null) {
            endpoint.reject(MqttConnectReturnCode.CONNECTION_REFUSED_BAD_USER_NAME_OR_PASSWORD);
            return;
        }

        // Credentials and client id are checked before the connection is accepted or registered,
        // so a rejected client never enters the endpoint map.
        boolean isValid = mqttSecurity.checkValid(endpoint.clientIdentifier(),
                auth.getUsername(),
                auth.getPassword().getBytes());

        if (!isValid) {
            endpoint.reject(MqttConnectReturnCode.CONNECTION_REFUSED_BAD_USER_NAME_OR_PASSWORD);
            return;
        }

        String clientIdentifier = endpoint.clientIdentifier();
        // Incoming PUBLISH packets are acknowledged automatically, but no publish handler is set
        // here, so client publishes are not routed to subscribers.
        endpoint.publishAutoAck(true);
        endpoint.autoKeepAlive(true);
        // accept(false) tells the client that no session is present, which matches subscriptions
        // not surviving a connection.
        endpoint.accept(false);

        // A second connection with the same client id replaces the first: the old endpoint is
        // closed and its subscriptions are dropped.
        MqttEndpoint old = endpoints.put(clientIdentifier, endpoint);
        if (old != null) {
            subscriptionTree.removeClient(clientIdentifier);
            old.close();
        }

        // Each handler captures this endpoint instance, which is what lets close and disconnect
        // tell a replaced connection from the current one.
        endpoint.disconnectHandler(v -> handleDisconnect(clientIdentifier, endpoint));

        endpoint.subscribeHandler(sub -> handleSubscription(clientIdentifier, sub));
        endpoint.unsubscribeHandler(usub -> handleUnsubscribe(clientIdentifier, usub));
        endpoint.closeHandler(v -> handleClose(clientIdentifier, endpoint));
    }

    private void handleSubscription(String clientId, MqttSubscribeMessage sub) {
        List<MqttTopicSubscription> topicSubscriptions = sub.topicSubscriptions();

        // Example: a request for a/b plus a topic the user may not read yields [AT_MOST_ONCE,
        // FAILURE], and any granted subscription is served at QoS 0 whatever level was requested.
        List<MqttQoS> grantedQoSLevels = topicSubscriptions
                .stream()
                .map(MqttTopicSubscription::topicName)
                .map(t -> handleSubscription(clientId, t) ? MqttQoS.AT_MOST_ONCE : MqttQoS.FAILURE)
                .collect(Collectors.toList());

        // The client may have gone away while the topics were processed, and then no
        // acknowledgement is sent.
        MqttEndpoint endpoint = endpoints.get(clientId);

        if (endpoint != null) {
            // One return code per topic, in the order of the message.
            endpoint.subscribeAcknowledge(sub.messageId(), grantedQoSLevels);
        }
    }

    private boolean handleSubscription(String clientId, String topic) {
        MqttEndpoint endpoint = endpoints.get(clientId);
        if (endpoint == null) {
            return false;
        }

        // Read permission is decided from the topic, the connection's username and the client id
        // together.
        boolean canRead = mqttSecurity.canRead(topic,
                endpoint.auth().getUsername(),
                clientId);

        if (!canRead) {
            return false;
        }

        subscriptionTree.subscribe(clientId, topic);

        // Match retained messages against this single subscription only
        SubscriptionTree temp = new SubscriptionTree();
        // A throwaway tree that holds only this filter stops retained messages that match the
        // client's older subscriptions from being sent again.
        temp.subscribe(clientId, topic);

        retainedMessages.entrySet().forEach(e -> {
            if (!temp.findClients(e.getKey()).isEmpty()) {
                // Each retained message is sent under its own topic rather than the filter, at QoS
                // 0 and with the retain flag cleared.
                publishToClient(clientId, e.getKey(), e.getValue());
            }
        });

        return true;
    }

    /**
     * Also drops every subscription, so a reconnect must subscribe again. A connection that was
     * already replaced leaves its successor as it is.
     */
    private void handleDisconnect(String clientId, MqttEndpoint endpoint) {
        if (endpoints.remove(clientId, endpoint)) {
            endpoint.close();
            subscriptionTree.removeClient(clientId);
        }
    }

    /**
     * A connection that ends without a disconnect drops its subscriptions too, unless it was
     * already replaced by a new connection with the same client id.
     */
    private void handleClose(String clientId, MqttEndpoint endpoint) {
        if (endpoints.remove(clientId, endpoint)) {
            subscriptionTree.removeClient(clientId);
        }
    }

    private void handleUnsubscribe(String clientId, MqttUnsubscribeMessage usub) {
        // Topics are removed without checking whether they were subscribed, and the
        // acknowledgement still goes out whenever the endpoint exists.
        usub.topics().forEach(t -> subscriptionTree.unsubscribe(clientId, t));
        MqttEndpoint endpoint = endpoints.get(clientId);
        if (endpoint != null) {
            endpoint.unsubscribeAcknowledge(usub.messageId());
        }
    }

    @Override
    public void publishInternal(String topic, String payload, boolean retaining) {
        // Matching clients are looked up before the retained copy is stored, and a single Buffer
        // is shared by every recipient.
        Set<String> clientIds = subscriptionTree.findClients(topic);
        Buffer payloadBuffer = Buffer.buffer(payload);
        if (retaining) {
            retainedMessages.put(topic, payloadBuffer);
        }
        clientIds.forEach(id -> publishToClient(id, topic, payloadBuffer));
    }

    private void publishToClient(String clientId, String topic, Buffer payload) {
        MqttEndpoint endpoint = endpoints.get(clientId);
        if (endpoint != null) {
            // Each delivery is QoS 0, neither duplicate nor retained, so nothing is queued for a
            // client id with no live endpoint, which is simply skipped.
            endpoint.publish(topic, payload, MqttQoS.AT_MOST_ONCE, false, false);
        }
    }

}
