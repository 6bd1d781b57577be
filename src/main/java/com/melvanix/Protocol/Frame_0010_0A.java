/*
 * Reply pairs decode pid 1 as W and pid 2 as B.
 */
package com.melvanix.Protocol;

/**
 * 读取标签上传参数，应答文本同 Frame_0010_09 的参数
 */
public class Frame_0010_0A extends BaseFrame {
	public Frame_0010_0A() {
		_RtFields = "";
		_RtPairs = "WB";
	}
}
