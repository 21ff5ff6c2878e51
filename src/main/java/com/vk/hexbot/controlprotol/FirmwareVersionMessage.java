/*
 * Holds a three-part firmware version as signed bytes on top of DataFrame. The fields change only
 * through the setters, and the class does no encoding or decoding of its own.
 */
package com.vk.hexbot.controlprotol;

/**
 * 固件版本信息.
 */

public class FirmwareVersionMessage extends DataFrame {

	/** 主版本号 */
	private byte mMainVersion;

	/** 次版本号 */
	private byte mMinorVersion;

	/** 辅助版本号 */
	private byte mAuxiliaryVersion;

	public byte getMainVersion() {
		return mMainVersion;
	}

	public void setMainVersion(byte mainVersion) {
		this.mMainVersion = mainVersion;
	}

	public byte getMinorVersion() {
		return mMinorVersion;
	}

	public void setMinorVersion(byte minorVersion) {
		this.mMinorVersion = minorVersion;
	}

	public byte getAuxiliaryVersion() {
		return mAuxiliaryVersion;
	}

	public void setAuxiliaryVersion(byte auxiliaryVersion) {
		this.mAuxiliaryVersion = auxiliaryVersion;
	}

}
