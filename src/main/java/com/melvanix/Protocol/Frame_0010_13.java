package com.melvanix.Protocol;

/**
 * 毁灭 6C 标签，参数 "天线|灭活密码"
 */
public class Frame_0010_13 extends BaseFrame {
	public Frame_0010_13() {
	}

	public Frame_0010_13(String param) {
		SetData(param, "BH", null);
	}
}
