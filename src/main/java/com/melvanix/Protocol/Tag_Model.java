/*
 * Decodes one uploaded tag from frame data. Type 1 reads TID and antenna; any other type reads
 * EPC, PC and antenna. The optional pairs can then override the TID or supply a serial number that
 * must be acknowledged.
 */
package com.melvanix.Protocol;

/**
 * 上传的标签。数据格式（见 BaseFrame 的类型串）：
 *   6C（0010.00）与国标（0010.30）：EPC(H) PC(W) 天线号(B)，6B（0010.20）：TID(H) 天线号(B)；
 *   其后为可选参数：1 TID(H)，2 上传序号(D)。带上传序号的标签需以 Frame_0001_1D 确认。
 */
public class Tag_Model {
	public String _EPC = "";
	public String _TID = "";
	public int _ANT_NUM = 0;
	public String _ReaderName = "";
	public int _IsContinue = 0;/** 1:需确认 */
	public int _SerialNo = 0;/** 上传序号 */

	public Tag_Model(byte[] data, int type) {
		String[] arr = BaseFrame.DecodeText(data, 0, type == 1 ? "HB" : "HWB", "HD").split("[|]", -1);
		if (type == 1) {
			_TID = arr[0];
		} else {
			_EPC = arr[0];
		}
		// Splitting keeps every field, so the antenna is always second from last and the pair text
		// is last; for example "E200|3000|1|1,AB&2,7" gives antenna 1, TID "AB" and serial number
		// 7.
		_ANT_NUM = Integer.parseInt(arr[arr.length - 2]);
		if (!arr[arr.length - 1].isEmpty()) {
			for (String pair : arr[arr.length - 1].split("&")) {
				String[] pidValue = pair.split(",");
				if (pidValue[0].equals("1")) {
					_TID = pidValue[1];
				} else if (pidValue[0].equals("2")) {
					_IsContinue = 1;
					_SerialNo = Integer.parseInt(pidValue[1]);
				}
			}
		}
	}
}
