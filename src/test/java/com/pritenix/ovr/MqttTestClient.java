package com.pritenix.ovr;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.mqtt.MqttClient;
import io.vertx.mqtt.MqttClientOptions;
import io.vertx.mqtt.messages.MqttConnAckMessage;
import io.vertx.mqtt.messages.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * An MQTT client for the tests, standing in for the devices and the front end.
 */
public class MqttTestClient implements AutoCloseable {

    /**
     * One Vert.x instance for all clients; it is never closed, so its threads live until the JVM
     * exits.
     */
    private static final Vertx VERTX = Vertx.vertx();

    private final MqttClient client;
    /**
     * Filled on the Vert.x event loop and read by test threads; await removes what it returns.
     */
    private final List<MqttPublishMessage> messages = new CopyOnWriteArrayList<>();
    /**
     * Taken before the connect starts; subscribeQosLevels waits until 100 ms after it.
     */
    private final long connectedAt = System.currentTimeMillis();

    private MqttTestClient(MqttClient client) {
        this.client = client;
    }

    public static MqttTestClient connect(int port, String username, String password) {
        return connect(port, username, password, "");
    }

    /**
     * An empty client id lets the client make one up.
     */
    public static MqttTestClient connect(int port, String username, String password, String clientId) {
        MqttClientOptions options = new MqttClientOptions().setUsername(username).setPassword(password)
                .setMaxMessageSize(Integer.MAX_VALUE).setClientId(clientId);
        MqttTestClient testClient = new MqttTestClient(MqttClient.create(VERTX, options));
        // Set before the connect, so every message after it is kept.
        testClient.client.publishHandler(testClient.messages::add);
        // Blocks until CONNACK, 10 seconds at most; a refused connect throws from join.
        MqttTestClient.<MqttConnAckMessage>await(handler -> testClient.client.connect(port, "127.0.0.1", handler));
        return testClient;
    }

    public MqttTestClient subscribe(String topic) throws InterruptedException {
        subscribeQos(topic);
        return this;
    }

    /**
     * The QoS the broker grants, 128 for a refused subscription.
     */
    public int subscribeQos(String topic) throws InterruptedException {
        return subscribeQosLevels(topic).get(0);
    }

    /**
     * Subscribes to the topics in one message; the QoS the broker grants for each.
     */
    public List<Integer> subscribeQosLevels(String... topics) throws InterruptedException {
        // Moquette 0.17 marks a connection connected only after its CONNACK is written, and drops
        // the connection on a SUBSCRIBE that comes earlier.
        Thread.sleep(Math.max(0, connectedAt + 100 - System.currentTimeMillis()));
        CompletableFuture<List<Integer>> subAck = new CompletableFuture<>();
        // Set anew on each call, so subscribes on one client must not overlap.
        client.subscribeCompletionHandler(ack -> subAck.complete(ack.grantedQoSLevels()));
        Map<String, Integer> qosByTopic = new LinkedHashMap<>();
        for (String topic : topics) {
            // Every topic asks for QoS 1; the broker may grant less, or 128.
            qosByTopic.put(topic, 1);
        }
        client.subscribe(qosByTopic);
        // No SUBACK within 10 seconds throws a CompletionException wrapping a TimeoutException.
        return subAck.orTimeout(10, TimeUnit.SECONDS).join();
    }

    /**
     * The topics of the messages received and not yet taken by an await.
     */
    public List<String> topics() {
        return messages.stream().map(MqttPublishMessage::topicName).collect(Collectors.toList());
    }

    public void publish(String topic, String payload) {
        // Blocks until the client reports the message sent, at QoS 1 and not retained.
        MqttTestClient.<Integer>await(handler -> client.publish(topic, Buffer.buffer(payload), MqttQoS.AT_LEAST_ONCE, false, false, handler));
    }

    public String await(String topic) throws InterruptedException {
        // Every payload contains the empty text, so this takes the first message on the topic.
        return await(topic, "");
    }

    /**
     * The payload of the first message on the topic that contains the text; it is taken, other
     * messages stay for later awaits.
     */
    public String await(String topic, String content) throws InterruptedException {
        // Polls every 50 ms for up to 15 seconds, then fails the test.
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            // The list iterates a snapshot, so the found message can be removed inside the loop.
            for (MqttPublishMessage message : messages) {
                if (message.topicName().equals(topic) && message.payload().toString().contains(content)) {
                    messages.remove(message);
                    return message.payload().toString();
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No message on " + topic + " with " + content);
    }

    @Override
    public void close() {
        try {
            // Nothing is done when not connected, so a second close has no effect.
            if (client.isConnected()) {
                client.disconnect();
            }
        } catch (NullPointerException ex) {
            // The broker closed the connection between the DISCONNECT and the client's own close.
        }
    }

    /**
     * Turns a Vert.x callback into a blocking call: the result, or the failure rethrown by join as
     * CompletionException, 10 seconds at most.
     */
    private static <T> T await(Consumer<Handler<AsyncResult<T>>> action) {
        CompletableFuture<T> future = new CompletableFuture<>();
        action.accept(ar -> {
            if (ar.succeeded()) {
                future.complete(ar.result());
            } else {
                future.completeExceptionally(ar.cause());
            }
        });
        return future.orTimeout(10, TimeUnit.SECONDS).join();
    }
}
