package com.melvanix.Protocol;

/**
 * 读取 Frame_0101_06 所设的两个值，应答 "结果|值1|值2"
 */
public class Frame_0101_07 extends BaseFrame {
	public Frame_0101_07() {
		_RtFields = "BB";
	}
}
