/*
 * Builds upgrade blocks as a four-byte number plus raw bytes. The reply text puts the block number
 * before the result, for example "-1|0" for the end frame.
 */
package com.melvanix.Protocol;

import com.melvanix.Helper.Helper_String;

/**
 * 升级基带软件：数据为 4 字节块号加本块内容。块号 0 且无内容为清空，-1 为结束帧。
 * 应答数据为结果加 4 字节块号，GetReturnData 给出 "块号|结果"，以结果结尾。
 */
public class Frame_0100_01 extends BaseFrame {
	public Frame_0100_01() {
	}

	public Frame_0100_01(int dataIndex, byte[] param) {
		SetData(dataIndex + "|" + Helper_String.ByteToString(param), "DR", null);
	}

	@Override
	public String GetReturnData() {
		// D decodes signed, so an end-frame reply reads -1 rather than a large number.
		return DecodeText(_Data, 1, "D", null) + "|" + (_Data[0] & 0xff);
	}
}
