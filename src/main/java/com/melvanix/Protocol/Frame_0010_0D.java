/*
 * "1|300" is encoded as 01 01 2C: one byte, then two.
 */
package com.melvanix.Protocol;

/**
 * 设置自动空闲，参数 "开关|空闲时间"
 */
public class Frame_0010_0D extends BaseFrame {
	public Frame_0010_0D() {
	}

	public Frame_0010_0D(String param) {
		SetData(param, "BW", null);
	}
}
