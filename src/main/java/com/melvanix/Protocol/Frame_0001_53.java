/*
 * Default reply fields, so the reply text after the result is hex.
 */
package com.melvanix.Protocol;

/**
 * 手持终端蓝牙设备扫描
 */
public class Frame_0001_53 extends BaseFrame {
	public Frame_0001_53() {
	}
}
