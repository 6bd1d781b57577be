/*
 * The reply decodes three single bytes after the result byte.
 */
package com.melvanix.Protocol;

/**
 * 读取读写器信息，应答 "结果|最小功率|最大功率|天线数"
 */
public class Frame_0010_00 extends BaseFrame {
	public Frame_0010_00() {
		_RtFields = "BBB";
	}
}
