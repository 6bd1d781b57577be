/*
 * Pairs only: for example "1,30&2,25" becomes 01 1E 02 19.
 */
package com.melvanix.Protocol;

/**
 * 设置天线功率，参数 "天线号,功率&..."
 */
public class Frame_0010_01 extends BaseFrame {
	public Frame_0010_01() {
	}

	public Frame_0010_01(String param) {
		SetData(param, "", "B");
	}
}
