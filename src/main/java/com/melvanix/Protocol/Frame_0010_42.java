package com.melvanix.Protocol;

/**
 * 锁 6B 标签，参数 "天线|TID|锁定地址"
 */
public class Frame_0010_42 extends BaseFrame {
	public Frame_0010_42() {
	}

	public Frame_0010_42(String param) {
		SetData(param, "BHB", null);
	}
}
