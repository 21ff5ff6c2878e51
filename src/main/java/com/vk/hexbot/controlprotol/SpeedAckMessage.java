/*
 * Holds the short speed and the result byte after it, as decodeSpeedAckMsg reads them from its
 * payload.
 */
package com.vk.hexbot.controlprotol;

public class SpeedAckMessage extends DataFrame {

	private short mSpeed;
	private byte mResult;
	public short getSpeed() {
		return mSpeed;
	}
	public void setSpeed(short speed) {
		this.mSpeed = speed;
	}
	public byte getResult() {
		return mResult;
	}
	public void setResult(byte result) {
		this.mResult = result;
	}
}
