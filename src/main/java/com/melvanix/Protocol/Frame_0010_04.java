package com.melvanix.Protocol;

/**
 * 读取射频频点，应答文本同 Frame_0010_03 的参数
 */
public class Frame_0010_04 extends BaseFrame {
	public Frame_0010_04() {
	}
}
