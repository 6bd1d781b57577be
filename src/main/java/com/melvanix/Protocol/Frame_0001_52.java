/*
 * Reply text is the result followed by one unsigned byte.
 */
package com.melvanix.Protocol;

/**
 * 读取手持终端电池电量，应答 "结果|百分比"
 */
public class Frame_0001_52 extends BaseFrame {
	public Frame_0001_52() {
		_RtFields = "B";
	}
}
