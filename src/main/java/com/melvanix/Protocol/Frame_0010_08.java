/*
 * The reply gives the enable bits as one byte.
 */
package com.melvanix.Protocol;

/**
 * 读取天线，应答 "结果|天线使能位"
 */
public class Frame_0010_08 extends BaseFrame {
	public Frame_0010_08() {
		_RtFields = "B";
	}
}
