package com.melvanix.Protocol;

/**
 * 设置 GPO 状态，参数 "GPO号,电平&..."
 */
public class Frame_0001_09 extends BaseFrame {
	public Frame_0001_09() {
	}

	public Frame_0001_09(String param) {
		SetData(param, "", "B");
	}
}
