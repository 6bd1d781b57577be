/*
 * Static conversions between bytes, hex text, integers and byte lists, used by the frame encoder
 * and decoder; the hex printers and hexStringToBytes are inverses for even-length input.
 */
package com.melvanix.Helper;

import java.util.ArrayList;

/**
 * 字符串与字节数组之间的转换
 */
public class Helper_String {

	/** 字节数组转十六进制字符串，字节之间以空格分隔，如 "AA 00 10" */
	public static String PrintHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			sb.append(String.format("%02X", b[i] & 0xff));
			// The separator goes only between bytes, so there is no trailing space, and an empty
			// array gives "".
			if (i < b.length - 1) {
				sb.append(' ');
			}
		}
		return sb.toString();
	}

	/** 字节数组转十六进制字符串，无分隔符，如 "AA0010" */
	public static String ByteToString(byte[] b) {
		return PrintHexString(b).replace(" ", "");
	}

	/**
	 * 十六进制字符串转字节数组。空格和"0x"前缀被忽略，奇数长度在左侧补"0"（"510" 为 05 10）。
	 * 非十六进制字符抛出 NumberFormatException。
	 */
	public static byte[] hexStringToBytes(String hexString) {
		String hex = hexString.replace(" ", "");
		// The prefix is checked after spaces are removed, so "0x 1A" is also accepted.
		if (hex.startsWith("0x") || hex.startsWith("0X")) {
			hex = hex.substring(2);
		}
		if (hex.length() % 2 != 0) {
			// Padding on the left keeps the value, so "1A2" becomes 01 A2 rather than 1A 20.
			hex = "0" + hex;
		}
		byte[] rt = new byte[hex.length() / 2];
		for (int i = 0; i < rt.length; i++) {
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			// Character.digit returns -1 for any non-hex character, which is what rejects input
			// such as "G1".
			if (hi < 0 || lo < 0) {
				throw new NumberFormatException("非十六进制字符串：" + hexString);
			}
			rt[i] = (byte) ((hi << 4) | lo);
		}
		return rt;
	}

	/** 大端字节数组转整数，如 00 00 01 02 为 258 */
	public static int ByteArrayToInt(byte[] b) {
		int rt = 0;
		for (int i = 0; i < b.length; i++) {
			// Each byte shifts the earlier ones up, so only the last four bytes survive, and four
			// bytes with the top bit set give a negative int.
			rt = (rt << 8) | (b[i] & 0xff);
		}
		return rt;
	}

	public static ArrayList<Byte> BytesToArraylist(byte[] b) {
		ArrayList<Byte> rt = new ArrayList<Byte>();
		for (byte item : b) {
			rt.add(item);
		}
		return rt;
	}

	public static byte[] ArraylisttoBytes(ArrayList<Byte> list) {
		byte[] rt = new byte[list.size()];
		for (int i = 0; i < rt.length; i++) {
			rt[i] = list.get(i);
		}
		return rt;
	}

	/** 左侧补足字符到指定长度 */
	public static String PadLeft(String str, int totalWidth, char paddingChar) {
		StringBuilder sb = new StringBuilder();
		// When str is already at least totalWidth long the loop does not run and str is returned
		// as is.
		for (int i = str.length(); i < totalWidth; i++) {
			sb.append(paddingChar);
		}
		return sb.append(str).toString();
	}

	/** 右侧补足字符到指定长度 */
	public static String PadRight(String str, int totalWidth, char paddingChar) {
		StringBuilder sb = new StringBuilder(str);
		while (sb.length() < totalWidth) {
			sb.append(paddingChar);
		}
		return sb.toString();
	}
}
