package com.melvanix.ClouInterface;

import com.melvanix.Protocol.Device_Mode;

/**
 * Receives the results of a device search through DeviceInfo while the search runs.
 */
public interface ISearchDevice {
	/**
	 * 搜索时才可调用，实时上传搜索到的读写器信息。
	 * @param device 查找到的读写器信息。
	 */
	void DeviceInfo(Device_Mode device);
	/**
	 * 调试信息上传，用于程序调试。
	 * @param msg 调试信息
	 */
	void DebugMsg(String msg);
}
