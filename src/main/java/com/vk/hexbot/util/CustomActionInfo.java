package com.vk.hexbot.util;

import android.content.Context;

/**
 * A custom action of the robot: the action id sent to it and the name the user gave.
 */
public class CustomActionInfo {

	private final int mActionId;
	private final String mActionName;

	public CustomActionInfo(Context context, int actionId, String actionName) {
		mActionId = actionId;
		mActionName = actionName;
	}

	public int getActionId() {
		return mActionId;
	}

	public String getActionName() {
		return mActionName;
	}
}
