/*
 * The three single-byte fields are followed by optional hex pairs.
 */
package com.melvanix.Protocol;

/**
 * 读 6B 标签，参数 "天线|读模式|读内容"，可选参数为十六进制
 */
public class Frame_0010_40 extends BaseFrame {
	public Frame_0010_40() {
	}

	public Frame_0010_40(String param) {
		SetData(param, "BBB", "H");
	}
}
