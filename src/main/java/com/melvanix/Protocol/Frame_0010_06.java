/*
 * The reply gives the band as one unsigned byte.
 */
package com.melvanix.Protocol;

/**
 * 读取工作频段，应答 "结果|频段号"
 */
public class Frame_0010_06 extends BaseFrame {
	public Frame_0010_06() {
		_RtFields = "B";
	}
}
