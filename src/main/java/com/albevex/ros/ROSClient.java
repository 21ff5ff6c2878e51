package com.albevex.ros;

/**
 * A client of a ROS computer: connects, sends rosbridge operations and reports the connection
 * state to a listener.
 */
public abstract class ROSClient {

	public abstract void connect(ConnectionStatusListener listener);

	public abstract void disconnect();

	public abstract void send(String message);

	public abstract void setDebug(boolean debug);

	public interface ConnectionStatusListener {
		void onConnect();

		void onDisconnect(boolean normal, String reason, int code);

		void onError(Exception ex);
	}
}
