/*
 * With pairs "WB", pid 1 takes two bytes and pid 2 takes one.
 */
package com.melvanix.Protocol;

/**
 * 设置标签上传参数，参数 "1,重复过滤时间&2,RSSI门限"
 */
public class Frame_0010_09 extends BaseFrame {
	public Frame_0010_09() {
	}

	public Frame_0010_09(String param) {
		SetData(param, "", "WB");
	}
}
