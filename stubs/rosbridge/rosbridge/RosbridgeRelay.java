/*
 * Stand-in for the rosbridge server on the robot's ROS computer, which these machines lack: a
 * WebSocket publish/subscribe relay. "subscribe" registers the connection for a topic; "publish"
 * is forwarded as {"op":"publish","topic":…,"msg":…} to that topic's subscribers and printed.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *        -Dexec.mainClass=rosbridge.RosbridgeRelay -Dexec.args=PORT
 */
package rosbridge;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class RosbridgeRelay extends WebSocketServer {

	private final Map<String, Set<WebSocket>> mSubscribers = new ConcurrentHashMap<String, Set<WebSocket>>();

	public RosbridgeRelay(int port) {
		super(new InetSocketAddress(port));
		setReuseAddr(true);
	}

	@Override
	public void onStart() {
		System.out.println("rosbridge stand-in listening on port " + getPort());
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		System.out.println("open " + conn.getRemoteSocketAddress());
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		Object parsed = JSONValue.parse(message);
		if (!(parsed instanceof JSONObject)) {
			System.out.println("not an operation: " + message);
			return;
		}
		JSONObject operation = (JSONObject) parsed;
		String topic = (String) operation.get("topic");
		// Only "subscribe" and "publish" are handled; other rosbridge operations such as
		// "unsubscribe" or "advertise" are ignored here with no reply, whereas the rosbridge
		// server acts on them.
		if ("subscribe".equals(operation.get("op"))) {
			mSubscribers.computeIfAbsent(topic, t -> ConcurrentHashMap.newKeySet()).add(conn);
			System.out.println("subscribe " + topic);
		} else if ("publish".equals(operation.get("op"))) {
			JSONObject publish = new JSONObject();
			publish.put("op", "publish");
			publish.put("topic", topic);
			publish.put("msg", operation.get("msg"));
			String text = publish.toJSONString();
			System.out.println("publish " + text);
			for (WebSocket subscriber : mSubscribers.getOrDefault(topic, Set.of())) {
				subscriber.send(text);
			}
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		for (Set<WebSocket> subscribers : mSubscribers.values()) {
			subscribers.remove(conn);
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		System.out.println("error " + ex);
	}

	public static void main(String[] args) {
		new RosbridgeRelay(Integer.parseInt(args[0])).start();
	}
}
