package com.vk.hexbot.controlprotol;

/**
 * Frame checksum: the low 8 bits of the sum of the bytes.
 */
public class CheckSum {

	public byte check(byte[] bytes) {
		int sum = 0;
		for (byte b : bytes) {
			sum += b;
		}
		return (byte) (sum & 0xFF);
	}
}
