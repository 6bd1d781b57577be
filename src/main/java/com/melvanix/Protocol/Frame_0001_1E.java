/*
 * One B byte; any value outside -128..255 throws.
 */
package com.melvanix.Protocol;

/**
 * 控制蜂鸣器，参数 "0" 关 "1" 开
 */
public class Frame_0001_1E extends BaseFrame {
	public Frame_0001_1E() {
	}

	public Frame_0001_1E(String param) {
		SetData(param, "B", null);
	}
}
