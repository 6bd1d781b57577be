package com.melvanix.Protocol;

/**
 * 读取 Frame_0101_01 所设的两个值，应答 "结果|值1|值2"
 */
public class Frame_0101_02 extends BaseFrame {
	public Frame_0101_02() {
		_RtFields = "BB";
	}
}
