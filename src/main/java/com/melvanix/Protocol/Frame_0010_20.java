/*
 * Raw hex parameter; its bytes become the data exactly as written.
 */
package com.melvanix.Protocol;

/**
 * G2V2 不可追踪操作，参数为数据的十六进制文本
 */
public class Frame_0010_20 extends BaseFrame {
	public Frame_0010_20() {
	}

	public Frame_0010_20(String param) {
		SetData(param, "R", null);
	}
}
