/*
 * Extends DataFrame with a battery byte that DataFrame's own encoding never writes.
 */
package com.vk.hexbot.controlprotol;

public class BatteryMessage extends DataFrame {

	public byte getBattery() {
		return mBattery;
	}

	public void setBattery(byte battery) {
		mBattery = battery;
	}

	private byte mBattery;
}
