/*
 * Antenna and mode bytes come first, then optional hex pairs.
 */
package com.melvanix.Protocol;

/**
 * 读国标标签，参数 "天线|读模式(0单次 1循环)"，可选参数为十六进制
 */
public class Frame_0010_50 extends BaseFrame {
	public Frame_0010_50() {
	}

	public Frame_0010_50(String param) {
		SetData(param, "BB", "H");
	}
}
