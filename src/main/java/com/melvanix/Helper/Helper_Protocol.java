/*
 * Static helpers for the frame layer: reading big-endian 16-bit fields and computing the two CRC
 * bytes appended to every frame.
 */
package com.melvanix.Helper;

/**
 * 协议相关的计算
 */
public class Helper_Protocol {

	/** 从 index 起的两个字节按大端转为 0..65535 */
	public static int U16BytesToInt(byte[] b, int index) {
		return ((b[index] & 0xff) << 8) | (b[index + 1] & 0xff);
	}

	/**
	 * CRC16，多项式 0x8005，初值 0，高位在前，不取反。结果为大端两个字节。
	 */
	public static byte[] CRC16_8005(byte[] data, int len) {
		int crc = 0;
		for (int i = 0; i < len; i++) {
			crc ^= (data[i] & 0xff) << 8;
			for (int j = 0; j < 8; j++) {
				// Bits above 16 are carried along in the int, but only the low 16 bits reach the
				// result.
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x8005 : crc << 1;
			}
		}
		return new byte[] { (byte) (crc >> 8), (byte) crc };
	}
}
