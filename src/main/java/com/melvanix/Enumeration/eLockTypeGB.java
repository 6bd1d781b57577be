/*
 * Tag lock access types; GetNum gives the code sent for each, from 0 to 3.
 */
package com.melvanix.Enumeration;

/**
 * 国标标签锁定类型
 */
public enum eLockTypeGB {
	ReadWrite(0), // 可读可写
	ReadOnly(1), // 可读不可写
	WriteOnly(2), // 不可读可写
	None(3); // 不可读不可写

	private final int _Num;

	eLockTypeGB(int num) {
		_Num = num;
	}

	public int GetNum() {
		return _Num;
	}
}
