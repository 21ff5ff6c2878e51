/*
 * Holds the three bytes decodeSystemStateMsg reads from a system state payload: battery at offset
 * 0, mode at 1 and walk mode at 2.
 */
package com.vk.hexbot.controlprotol;

public class SystemStateMessage extends DataFrame {
	private byte mBattery;
	
	private byte mMode;
	
	private byte mWalkMode;

	public byte getBattery() {
		return mBattery;
	}

	public void setBattery(byte battery) {
		this.mBattery = battery;
	}

	public byte getMode() {
		return mMode;
	}

	public void setMode(byte mode) {
		this.mMode = mode;
	}

	public byte getWalkMode() {
		return mWalkMode;
	}

	public void setWalkMode(byte walkMode) {
		this.mWalkMode = walkMode;
	}
	
	
}
