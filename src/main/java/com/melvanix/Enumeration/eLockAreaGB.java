package com.melvanix.Enumeration;

/**
 * 国标标签锁定区域
 */
public enum eLockAreaGB {
	TagInfo(0), // 标签信息区
	Code(1), // 编码区
	Security(2), // 安全区
	User(3); // 用户区

	private final int _Num;

	eLockAreaGB(int num) {
		_Num = num;
	}

	public int GetNum() {
		return _Num;
	}
}
