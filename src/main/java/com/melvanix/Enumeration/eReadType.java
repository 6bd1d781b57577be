/*
 * Tag read modes; GetNum gives 0 for single and 1 for inventory.
 */
package com.melvanix.Enumeration;

/**
 * 读标签模式
 */
public enum eReadType {
	Single(0), // 单次读
	Inventory(1); // 循环读，直到停止

	private final int _Num;

	eReadType(int num) {
		_Num = num;
	}

	public int GetNum() {
		return _Num;
	}
}
