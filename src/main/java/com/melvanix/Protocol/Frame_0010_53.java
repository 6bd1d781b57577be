/*
 * The password is sent as hex with a two-byte length prefix.
 */
package com.melvanix.Protocol;

/**
 * 毁灭国标标签，参数 "天线|灭活密码"
 */
public class Frame_0010_53 extends BaseFrame {
	public Frame_0010_53() {
	}

	public Frame_0010_53(String param) {
		SetData(param, "BH", null);
	}
}
