/*
 * Kinds of callback an item in the callback queue can carry.
 */
package com.melvanix.Enumeration;

/**
 * 回调类型
 */
public enum CallBackEnum {
	Tag, TagOver, CommandRec, GPIO
}
