package com.melvanix.Protocol;

/**
 * 读取 6B 标签锁定状态，参数同 Frame_0010_42，应答 "结果|状态(1已锁)"
 */
public class Frame_0010_43 extends BaseFrame {
	public Frame_0010_43() {
		_RtFields = "B";
	}

	public Frame_0010_43(String param) {
		this();
		SetData(param, "BHB", null);
	}
}
