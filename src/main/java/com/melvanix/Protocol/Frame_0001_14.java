/*
 * Four-byte D parameter, so decimal or 0x-prefixed hex are both accepted.
 */
package com.melvanix.Protocol;

/**
 * 设置 RF（恢复出厂设置为 "0X5AA5A55A"），参数为 4 字节数
 */
public class Frame_0001_14 extends BaseFrame {
	public Frame_0001_14() {
	}

	public Frame_0001_14(String param) {
		SetData(param, "D", null);
	}
}
