/*
 * The byte form formats both values as text and goes through the same single-byte encoding.
 */
package com.melvanix.Protocol;

/**
 * 发送载波：天线端口|频点序号
 */
public class Frame_0101_00 extends BaseFrame {
	public Frame_0101_00() {
	}

	public Frame_0101_00(byte antenna_Port, byte frequency_Number) {
		this(antenna_Port + "|" + frequency_Number);
	}

	public Frame_0101_00(String param) {
		SetData(param, "BB", null);
	}
}
