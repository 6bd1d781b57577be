package com.melvanix.Helper;

public class Helper_HexDump {

	/** 四位大写十六进制，如 0x04D8 为 "04D8" */
	public static String toHexString(short s) {
		return String.format("%04X", s & 0xffff);
	}
}
