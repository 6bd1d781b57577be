/*
 * One queued callback: its kind and the argument passed with it.
 */
package com.melvanix.Models;

import com.melvanix.Enumeration.CallBackEnum;

/**
 * BaseConnect.AddCallBack 放入回调队列的一项
 */
public class CallBackModel {
	public CallBackEnum _CallBackType;
	public Object _CallBackParam;
}
