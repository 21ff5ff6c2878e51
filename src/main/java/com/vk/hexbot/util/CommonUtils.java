package com.vk.hexbot.util;

public class CommonUtils {

	/**
	 * A JSON array of the unsigned byte values, e.g. {0x56, (byte) 0xFF} gives "[86,255]".
	 */
	public static String byte2FormatStr(byte[] bytes) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(bytes[i] & 0xFF);
		}
		return sb.append(']').toString();
	}

	/**
	 * True for a dotted IPv4 address: four decimal parts of 0 to 255.
	 */
	public static boolean checkIp(String ip) {
		String[] parts = ip.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}
}
