/*
 * The data field is hex with a two-byte length prefix before it.
 */
package com.melvanix.Protocol;

/**
 * 写国标标签，参数 "天线|区域|起始字地址|数据"
 */
public class Frame_0010_51 extends BaseFrame {
	public Frame_0010_51() {
	}

	public Frame_0010_51(String param) {
		SetData(param, "BBWH", null);
	}
}
