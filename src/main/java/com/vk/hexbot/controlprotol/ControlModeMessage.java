/*
 * Extends DataFrame with a control-mode byte that DataFrame's encoding and parsing never touch.
 */
package com.vk.hexbot.controlprotol;

public class ControlModeMessage extends DataFrame {

	public byte getControlMode() {
		return mControlMode;
	}

	public void setControlMode(byte controlMode) {
		mControlMode = controlMode;
	}

	private byte mControlMode;
	
}
