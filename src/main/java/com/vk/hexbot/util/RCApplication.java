package com.vk.hexbot.util;

import android.app.Application;

import com.albevex.ros.rosbridge.ROSBridgeClient;

/**
 * The application keeps the ROS client and its connected flag, so that they outlive the screens.
 */
public class RCApplication extends Application {

	private volatile ROSBridgeClient mRosClient;
	private volatile boolean mRosConnect;

	public ROSBridgeClient getRosClient() {
		return mRosClient;
	}

	public void setRosClient(ROSBridgeClient rosClient) {
		mRosClient = rosClient;
	}

	public boolean getRosConnect() {
		return mRosConnect;
	}

	public void setRosConnect(boolean rosConnect) {
		mRosConnect = rosConnect;
	}
}
