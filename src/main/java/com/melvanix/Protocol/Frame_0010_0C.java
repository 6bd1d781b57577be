package com.melvanix.Protocol;

/**
 * 读取 EPC 基带参数，应答文本同 Frame_0010_0B 的参数
 */
public class Frame_0010_0C extends BaseFrame {
	public Frame_0010_0C() {
		_RtFields = "";
		_RtPairs = "B";
	}
}
