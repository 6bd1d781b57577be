/*
 * Sends two query bytes; the reply decodes four unsigned bytes after the result.
 */
package com.melvanix.Protocol;

/**
 * 读取 Frame_0101_03 所设的四个值（按 0..255 给出）；参数为查询的两个值，应答 "结果|值1|值2|值3|值4"
 */
public class Frame_0101_04 extends BaseFrame {
	public Frame_0101_04() {
		_RtFields = "BBBB";
	}

	public Frame_0101_04(byte value1, byte value2) {
		this();
		SetData(value1 + "|" + value2, "BB", null);
	}
}
