package com.vk.hexbot.controlprotol;

/**
 * Prints protocol bytes as hex while frames are built and read.
 */
public class Debug {

	public static void PrintBytes(String tag, byte[] bytes) {
		System.out.println(tag + " " + DataTypeTranslate.bytesToString(bytes));
	}

	/**
	 * Prints the bytes as uppercase hex with no separators and returns that text.
	 */
	public static String parseByte2HexStr(byte[] bytes) {
		String hex = DataTypeTranslate.byteToHexStr(bytes);
		System.out.println(hex);
		return hex;
	}
}
