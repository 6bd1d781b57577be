/*
 * Acknowledges a tag upload by echoing its four-byte serial number.
 */
package com.melvanix.Protocol;

/**
 * 标签上传确认，数据为标签的 4 字节上传序号
 */
public class Frame_0001_1D extends BaseFrame {
	public Frame_0001_1D() {
	}

	public Frame_0001_1D(int serialNo) {
		SetData(serialNo + "", "D", null);
	}
}
