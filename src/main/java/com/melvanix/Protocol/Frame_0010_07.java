/*
 * Enable bits go out as one byte, for example "3" enables antennas 1 and 2.
 */
package com.melvanix.Protocol;

/**
 * 设置天线，参数为天线使能位（bit0 为天线 1）
 */
public class Frame_0010_07 extends BaseFrame {
	public Frame_0010_07() {
	}

	public Frame_0010_07(String param) {
		SetData(param, "B", null);
	}
}
