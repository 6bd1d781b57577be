/*
 * No data; the frame is only the header, a zero length and the CRC.
 */
package com.melvanix.Protocol;

/**
 * 停止读写器操作
 */
public class Frame_0010_FF extends BaseFrame {
	public Frame_0010_FF() {
	}
}
