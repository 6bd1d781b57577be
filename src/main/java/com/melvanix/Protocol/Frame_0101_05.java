/*
 * The reply gives the test value as one unsigned byte.
 */
package com.melvanix.Protocol;

/**
 * 读取射频测试值，应答 "结果|值"
 */
public class Frame_0101_05 extends BaseFrame {
	public Frame_0101_05() {
		_RtFields = "B";
	}
}
