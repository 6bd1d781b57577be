/*
 * Default reply fields give the serial number as a hex string.
 */
package com.melvanix.Protocol;

/**
 * 读取超高频串号，应答 "结果|串号十六进制"
 */
public class Frame_0101_33 extends BaseFrame {
	public Frame_0101_33() {
	}
}
