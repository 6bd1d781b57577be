/*
 * Reply decodes antenna and power pairs until the data ends.
 */
package com.melvanix.Protocol;

/**
 * 读取天线功率，应答文本同 Frame_0010_01 的参数
 */
public class Frame_0010_02 extends BaseFrame {
	public Frame_0010_02() {
		_RtFields = "";
		_RtPairs = "B";
	}
}
