/*
 * Debug logging to standard output, optionally prefixed with a tag.
 */
package com.melvanix.Helper;

/**
 * 调试日志，输出到控制台
 */
public class MyLog {

	public static void P(String tag, String msg) {
		System.out.println(tag + "：" + msg);
	}

	public static void P(String msg) {
		System.out.println(msg);
	}
}
