/*
 * Four test values, each encoded as one byte in order.
 */
package com.melvanix.Protocol;

/**
 * 射频测试设置：值1|值2|值3|值4，由 Frame_0101_04 读回
 */
public class Frame_0101_03 extends BaseFrame {
	public Frame_0101_03() {
	}

	public Frame_0101_03(byte value1, byte value2, byte value3, byte value4) {
		SetData(value1 + "|" + value2 + "|" + value3 + "|" + value4, "BBBB", null);
	}
}
