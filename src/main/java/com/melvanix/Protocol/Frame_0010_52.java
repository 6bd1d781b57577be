/*
 * Antenna, area and lock type are each encoded as one byte.
 */
package com.melvanix.Protocol;

/**
 * 锁国标标签，参数 "天线|区域|锁类型"
 */
public class Frame_0010_52 extends BaseFrame {
	public Frame_0010_52() {
	}

	public Frame_0010_52(String param) {
		SetData(param, "BBB", null);
	}
}
