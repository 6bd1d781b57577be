/*
 * The reply decodes one byte and then two, matching Frame_0010_0D.
 */
package com.melvanix.Protocol;

/**
 * 读取自动空闲，应答文本同 Frame_0010_0D 的参数
 */
public class Frame_0010_0E extends BaseFrame {
	public Frame_0010_0E() {
		_RtFields = "BW";
	}
}
