/*
 * Takes the IP from the first '|' field of a reader's multicast reply.
 */
package com.melvanix.Protocol;

/**
 * 组播搜索到的读写器。读写器上报的文本以 '|' 分隔各项，第一项为 IP。
 */
public class Device_Mode {
	public String _IP = "";

	public Device_Mode(String message) {
		_IP = message.split("[|]")[0].trim();
	}
}
