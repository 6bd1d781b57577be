/*
 * Heartbeat: the serial number is encoded as a four-byte D value.
 */
package com.melvanix.Protocol;

/**
 * 心跳，数据为 4 字节序号，应答带回同一序号
 */
public class Frame_0001_12 extends BaseFrame {
	public Frame_0001_12() {
	}

	public Frame_0001_12(int serialNo) {
		SetData(serialNo + "", "D", null);
	}
}
