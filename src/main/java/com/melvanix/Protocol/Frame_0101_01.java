/*
 * Two test values, each sent as one byte.
 */
package com.melvanix.Protocol;

/**
 * 射频测试设置：值1|值2，由 Frame_0101_02 读回
 */
public class Frame_0101_01 extends BaseFrame {
	public Frame_0101_01() {
	}

	public Frame_0101_01(byte value1, byte value2) {
		SetData(value1 + "|" + value2, "BB", null);
	}
}
