package com.melvanix.Protocol;

/**
 * 锁 6C 标签，参数 "天线|区域|锁类型"
 */
public class Frame_0010_12 extends BaseFrame {
	public Frame_0010_12() {
	}

	public Frame_0010_12(String param) {
		SetData(param, "BBB", null);
	}
}
