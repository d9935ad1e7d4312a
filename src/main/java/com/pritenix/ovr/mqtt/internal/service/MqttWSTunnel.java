package com.pritenix.ovr.mqtt.internal.service;

import io.netty.buffer.Unpooled;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.net.NetClient;
import io.vertx.core.net.NetSocket;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.socket.BinaryMessage;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.SubProtocolCapable;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.AbstractWebSocketHandler;

public class MqttWSTunnel extends AbstractWebSocketHandler implements SubProtocolCapable {
	private final Vertx vertx;
	private final Map<String, NetSocket> clients = new ConcurrentHashMap<>();

	public MqttWSTunnel(Vertx vertx) {
		this.vertx = vertx;
	}

	@Override
	public void afterConnectionEstablished(WebSocketSession session) throws Exception {
		NetClient netClient = vertx.createNetClient();
		netClient.connect(18830, "127.0.0.1", ar -> {
			NetSocket socket = ar.result();

			socket.handler(b -> {
				try {
					session.sendMessage(new BinaryMessage(b.getBytes()));
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});

			clients.put(session.getId(), socket);
		});
	}

	@Override
	protected void handleBinaryMessage(WebSocketSession session, BinaryMessage message) throws Exception {
		NetSocket socket = clients.get(session.getId());
		if (socket != null) {
			socket.write(Buffer.buffer(Unpooled.copiedBuffer(message.getPayload())));
		}
	}

	@Override
	public void afterConnectionClosed(WebSocketSession session, CloseStatus status) throws Exception {
		NetSocket socket = clients.remove(session.getId());
		if (socket != null) {
			socket.close();
		}
	}

	@Override
	public List<String> getSubProtocols() {
		return Collections.singletonList("mqtt");
	}
}
