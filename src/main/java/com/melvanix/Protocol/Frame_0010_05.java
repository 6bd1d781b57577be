/*
 * The band number is encoded as a single B byte.
 */
package com.melvanix.Protocol;

/**
 * 设置工作频段，参数为频段号
 */
public class Frame_0010_05 extends BaseFrame {
	public Frame_0010_05() {
	}

	public Frame_0010_05(String param) {
		SetData(param, "B", null);
	}
}
