/*
 * Raw hex parameter; its bytes become the data exactly as written.
 */
package com.melvanix.Protocol;

/**
 * 设置射频频点，参数为数据的十六进制文本：调频方式、频点个数或起止与步进、频点
 */
public class Frame_0010_03 extends BaseFrame {
	public Frame_0010_03() {
	}

	public Frame_0010_03(String param) {
		SetData(param, "R", null);
	}
}
