/*
 * Each pid carries a single-byte value; pids above 1 still use type 'B'.
 */
package com.melvanix.Protocol;

/**
 * 设置 EPC 基带参数，参数 "1,基带速率&2,Q值&3,Session&4,盘存标志"
 */
public class Frame_0010_0B extends BaseFrame {
	public Frame_0010_0B() {
	}

	public Frame_0010_0B(String param) {
		SetData(param, "", "B");
	}
}
