/*
 * Encodes three dotted IPs into 12 bytes; any octet above 255 throws.
 */
package com.melvanix.Protocol;

/**
 * 设置读写器网络参数，参数 "IP|掩码|网关"
 */
public class Frame_0001_04 extends BaseFrame {
	public Frame_0001_04() {
	}

	public Frame_0001_04(String param) {
		SetData(param, "III", null);
	}
}
