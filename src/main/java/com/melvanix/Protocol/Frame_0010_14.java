package com.melvanix.Protocol;

/**
 * 设置或读取请求标签类型，参数 "操作(0设置 1读取)|类型位(EPC 1 TID 2 User 4)"，应答 "结果|类型位"
 */
public class Frame_0010_14 extends BaseFrame {
	public Frame_0010_14() {
		_RtFields = "B";
	}

	public Frame_0010_14(String param) {
		this();
		SetData(param, "BB", null);
	}
}
