package com.albevex.ros.rosbridge;

import com.albevex.ros.ROSClient;
import com.vk.hexbot.util.PublishEvent;

import de.greenrobot.event.EventBus;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * rosbridge client over a WebSocket. Every incoming "publish" operation is posted on the default
 * EventBus as a PublishEvent holding the topic and the msg object as JSON text.
 */
public class ROSBridgeClient extends ROSClient {

	private final URI mUri;
	private WebSocketClient mClient;
	private boolean mDebug;

	public ROSBridgeClient(String uri) {
		mUri = URI.create(uri);
	}

	/**
	 * Opens a new WebSocket without waiting for it; the listener hears the outcome. A client may
	 * connect again after a disconnect.
	 */
	@Override
	public void connect(final ConnectionStatusListener listener) {
		mClient = new WebSocketClient(mUri) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				listener.onConnect();
			}

			@Override
			public void onMessage(String message) {
				if (mDebug) {
					System.out.println("ROS< " + message);
				}
				Object parsed = JSONValue.parse(message);
				if (parsed instanceof JSONObject) {
					JSONObject operation = (JSONObject) parsed;
					if ("publish".equals(operation.get("op"))) {
						EventBus.getDefault().post(new PublishEvent(
								(String) operation.get("topic"),
								JSONValue.toJSONString(operation.get("msg"))));
					}
				}
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				// A connection that never opened was already reported through onError.
				if (code != CloseFrame.NEVER_CONNECTED) {
					listener.onDisconnect(code == CloseFrame.NORMAL, reason, code);
				}
			}

			@Override
			public void onError(Exception ex) {
				listener.onError(ex);
			}
		};
		mClient.connect();
	}

	/**
	 * Closes the WebSocket and waits until it is closed.
	 */
	@Override
	public void disconnect() {
		try {
			mClient.closeBlocking();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Throws WebsocketNotConnectedException when the socket is not open.
	 */
	@Override
	public void send(String message) {
		if (mDebug) {
			System.out.println("ROS> " + message);
		}
		mClient.send(message);
	}

	@Override
	public void setDebug(boolean debug) {
		mDebug = debug;
	}
}
