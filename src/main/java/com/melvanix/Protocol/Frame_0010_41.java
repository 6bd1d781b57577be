/*
 * Each hex field is preceded by its own two-byte length.
 */
package com.melvanix.Protocol;

/**
 * 写 6B 标签，参数 "天线|TID|起始地址|数据"，后三项为十六进制
 */
public class Frame_0010_41 extends BaseFrame {
	public Frame_0010_41() {
	}

	public Frame_0010_41(String param) {
		SetData(param, "BHHH", null);
	}
}
