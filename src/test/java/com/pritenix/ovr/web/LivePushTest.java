/*
 * Checks the internal broker that pushes live data to the front end. Clients log in with their
 * username and use their REST token as the MQTT password. Subscriptions are checked against the
 * databases the user is allowed to see. A new connection with an existing client id replaces the
 * earlier one, including its subscriptions. The last test reaches the same broker through the
 * /mqtt WebSocket, using a raw CONNECT packet encoded with Netty.
 */
package com.pritenix.ovr.web;

import com.pritenix.ovr.MqttTestClient;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.mqtt.MqttEncoder;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttVersion;
import io.vertx.mqtt.MqttConnectionException;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The live push of the internal broker to the front end, directly and over the WebSocket /mqtt
 * (jobs 7 and 8).
 */
class LivePushTest extends ApiTest {

    /**
     * This is the port on which the internal broker accepts front-end MQTT connections directly.
     */
    private static final int INTERNAL_PORT = 18830;

    @Test
    void measurementsAndStatusesArePushedToAllowedSubscribers() throws Exception {
        publish("vgd/100/config", "online_config.xml");
        publish("vgd/100/status", "status_online.json");
        publish("vgd/100/data", "online_data.json");
        // The token from the REST login is used as the MQTT password.
        try (MqttTestClient frontEnd = MqttTestClient.connect(INTERNAL_PORT, "admin", admin())) {
            frontEnd.subscribe("measurement/1_10").subscribe("trees/1_3/1_10");
            // The measurement push for asset 1_10 carries both of its tasks. The tree push carries
            // the asset itself.
            assertThat(frontEnd.await("measurement/1_10")).contains("\"1_1001:2\"", "\"1_1001:5\"");
            assertThat(frontEnd.await("trees/1_3/1_10")).contains("\"id\":\"1_10\"");
        }
        // With a wrong password the connection is refused, and the root cause is an
        // MqttConnectionException.
        assertThatThrownBy(() -> MqttTestClient.connect(INTERNAL_PORT, "admin", "wrong"))
                .hasRootCauseInstanceOf(MqttConnectionException.class);

        // The viewer is allowed database 10 only.
        String viewerToken = user("viewer10", "viewer", 10);
        try (MqttTestClient viewer = MqttTestClient.connect(INTERNAL_PORT, "viewer10", viewerToken)) {
            // 0x80 is the MQTT 3.1.1 SUBACK failure code, so the subscription to database 1 is
            // refused. Topic 10_13 is granted at QoS 0.
            assertThat(viewer.subscribeQos("measurement/1_10")).isEqualTo(0x80);
            assertThat(viewer.subscribeQos("measurement/10_13")).isZero();
            // One SUBSCRIBE with two topics returns one code per topic, in the order the topics
            // were requested.
            assertThat(viewer.subscribeQosLevels("measurement/1_10", "measurement/10_13")).containsExactly(0x80, 0);
        }
        // A token works only for the user it was issued to, so the viewer's token cannot log in as
        // admin.
        assertThatThrownBy(() -> MqttTestClient.connect(INTERNAL_PORT, "admin", viewerToken))
                .as("the token of another user").hasRootCauseInstanceOf(MqttConnectionException.class);
        publish("vgd/100/status", "status_offline.json");
    }

    /**
     * A new connection with the client id of an earlier one replaces it: it gets what it
     * subscribes to, and nothing of what the earlier one subscribed to.
     */
    @Test
    void aNewConnectionWithTheSameClientIdStartsWithItsOwnSubscriptions() throws Exception {
        publish("vgd/100/config", "online_config.xml");
        publish("vgd/100/status", "status_online.json");
        publish("vgd/100/data", "online_data.json");
        // Both connections use the client id "front-end-tab". The second one takes over the
        // session of the first.
        try (MqttTestClient first = MqttTestClient.connect(INTERNAL_PORT, "admin", admin(), "front-end-tab").subscribe("trees/1_3/1_10");
             MqttTestClient second = MqttTestClient.connect(INTERNAL_PORT, "admin", admin(), "front-end-tab")) {
            second.subscribe("measurement/1_10");
            // By the time two measurement messages have been received, no message for the first
            // connection's tree subscription may have reached the second connection.
            second.await("measurement/1_10");
            second.await("measurement/1_10");
            assertThat(second.topics()).doesNotContain("trees/1_3/1_10");
        }
        publish("vgd/100/status", "status_offline.json");
    }

    /**
     * The CONNECT goes out as soon as the WebSocket is open, as a browser client sends it.
     */
    @Test
    void mqttOverWebSocketReachesTheInternalBroker() throws Exception {
        // The EmbeddedChannel runs Netty's MqttEncoder without a network, turning the CONNECT
        // message into raw bytes.
        EmbeddedChannel encoder = new EmbeddedChannel(MqttEncoder.INSTANCE);
        encoder.writeOutbound(MqttMessageBuilders.connect().clientId("ws-test").protocolVersion(MqttVersion.MQTT_3_1_1)
                .username("admin").password(admin().getBytes(StandardCharsets.UTF_8)).build());
        // The encoded bytes are wrapped as a ByteBuffer so they can be sent as one binary
        // WebSocket frame.
        ByteBuffer connect = ((ByteBuf) encoder.readOutbound()).nioBuffer();

        ByteArrayOutputStream received = new ByteArrayOutputStream();
        CompletableFuture<byte[]> connAck = new CompletableFuture<>();
        // The "mqtt" subprotocol is requested, and the test checks that the server accepts it.
        WebSocket webSocket = HTTP.newWebSocketBuilder().subprotocols("mqtt")
                .buildAsync(URI.create("ws://localhost:" + port + "/mqtt"), new WebSocket.Listener() {
                    @Override
                    public void onOpen(WebSocket socket) {
                        // The CONNECT is sent as soon as the socket opens. The request(1) call is
                        // needed because the Java WebSocket delivers no messages until they are
                        // requested.
                        socket.sendBinary(connect, true);
                        socket.request(1);
                    }

                    @Override
                    public CompletionStage<?> onBinary(WebSocket socket, ByteBuffer data, boolean last) {
                        while (data.hasRemaining()) {
                            received.write(data.get());
                        }
                        // A CONNACK is four bytes long. Frames can split it, so bytes are
                        // collected until at least four have arrived.
                        if (received.size() >= 4) {
                            connAck.complete(received.toByteArray());
                        }
                        // Another message is requested each time, so further frames keep being
                        // delivered.
                        socket.request(1);
                        return null;
                    }
                }).get(10, TimeUnit.SECONDS);
        assertThat(webSocket.getSubprotocol()).isEqualTo("mqtt");
        // The expected bytes are the CONNACK type 0x20, a remaining length of 2, session present 0
        // and return code 0, which means the connection was accepted.
        assertThat(connAck.get(10, TimeUnit.SECONDS)).as("CONNACK, accepted").containsExactly(0x20, 2, 0, 0);
        webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "");
    }
}
