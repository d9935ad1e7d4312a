package com.pritenix.ovr.mqtt.internal.service;

import io.netty.buffer.Unpooled;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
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
	private final Map<String, Future<NetSocket>> clients = new ConcurrentHashMap<>();

	public MqttWSTunnel(Vertx vertx) {
		this.vertx = vertx;
	}

	@Override
	public void afterConnectionEstablished(WebSocketSession session) throws Exception {
		// Messages that arrive before the broker connection is up wait for it; without the broker
		// the WebSocket is closed.
		Promise<NetSocket> connected = Promise.promise();
		connected.future().onSuccess(socket -> {
			socket.handler(b -> {
				try {
					// Each chunk from the broker goes out as one binary frame; send failures are
					// printed and that chunk is dropped.
					session.sendMessage(new BinaryMessage(b.getBytes()));
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
		}).onFailure(cause -> {
			try {
				session.close(CloseStatus.SERVER_ERROR);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		});
		clients.put(session.getId(), connected.future());
		vertx.createNetClient().connect(18830, "127.0.0.1", connected);
	}

	@Override
	protected void handleBinaryMessage(WebSocketSession session, BinaryMessage message) throws Exception {
		Future<NetSocket> socket = clients.get(session.getId());
		if (socket != null) {
			// The payload is copied so that the write, which may run later when the connection
			// completes, does not depend on the message's buffer.
			Buffer buffer = Buffer.buffer(Unpooled.copiedBuffer(message.getPayload()));
			socket.onSuccess(s -> s.write(buffer));
		}
	}

	@Override
	public void afterConnectionClosed(WebSocketSession session, CloseStatus status) throws Exception {
		Future<NetSocket> socket = clients.remove(session.getId());
		if (socket != null) {
			// Closes the TCP connection once it exists; if connecting failed, nothing is closed.
			socket.onSuccess(NetSocket::close);
		}
	}

	@Override
	public List<String> getSubProtocols() {
		return Collections.singletonList("mqtt");
	}
}
