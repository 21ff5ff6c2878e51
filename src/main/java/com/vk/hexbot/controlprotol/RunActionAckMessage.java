/*
 * Holds the fields decodeRunActionAckMsg reads in order: a number byte, a short count, then a
 * result byte.
 */
package com.vk.hexbot.controlprotol;

public class RunActionAckMessage extends DataFrame{
	private byte mNumber;
	
	private short mCount;
	
	private byte mResult;


	public byte getNumber() {
		return mNumber;
	}


	public void setNumber(byte number) {
		this.mNumber = number;
	}


	public short getCount() {
		return mCount;
	}


	public void setCount(short count) {
		this.mCount = count;
	}


	public byte getResult() {
		return mResult;
	}


	public void setResult(byte result) {
		this.mResult = result;
	}
}
