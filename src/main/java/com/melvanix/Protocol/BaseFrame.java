/*
 * Builds and parses reader frames and converts between the text parameter format and frame data. A
 * subclass gets its class and MID from its own name, sets its reply field types, and encodes a
 * parameter string through SetData. GetFreamData then lays out header, data and CRC. A received
 * frame is split by the byte-array constructor, checked with CheckCRC, and turned back into text
 * by GetReturnData, which uses DecodeText with the same type letters used for encoding.
 */
package com.melvanix.Protocol;

import com.melvanix.Helper.Helper_Protocol;
import com.melvanix.Helper.Helper_String;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 帧格式（多字节数值均为大端）：
 *   0xAA | 控制字 2 字节 | [485 地址 1 字节] | 数据长度 2 字节 | 数据 | CRC16_8005 2 字节
 * CRC 覆盖 0xAA 之后、CRC 之前的全部字节。
 * 控制字：bit0-7 为 MID（_CW_MID）；bit8-11 为消息类别（_CW_8_11："0001" 配置管理，"0010" 标签操作，
 * "0100" 升级，"0101" 射频测试）；bit12（_CW_12）为 "0" 时是主机指令及其应答，为 "1" 时是读写器主动上传；
 * bit13 为 1 时控制字后跟 485 地址。类 Frame_CCCC_MM 为类别 CCCC、MID 0xMM 的帧。
 *
 * 参数文本：必选字段以 '|' 依次分隔；可选参数放在最后一个字段，形如 "pid,value&pid,value"，
 * 没有必选字段时整个文本即为可选参数。每个帧以类型串说明其字段，每个字符一个字段：
 *   B 十进制数 1 字节   W 十进制数 2 字节   D 数 4 字节（十进制，或 0x 开头的十六进制）
 *   H 十六进制文本，前加 2 字节长度   I 点分 IP 4 字节   R 十六进制文本，占据余下全部数据
 * 可选参数编码为 pid 1 字节 + 值，值的类型为可选参数类型串的第 pid 个字符（超出时取最后一个）。
 * 应答数据的第一字节为结果（0 成功），GetReturnData 给出 "结果|文本"，文本按应答的类型串解出；
 * 查询指令应答的文本与对应设置指令的参数文本格式相同。
 */
public class BaseFrame {
	/** 控制字 */
	public static class ControlWord {
		/**
		 * GetFreamData sets bit 0x1000 only when this is exactly "1".
		 */
		public String _CW_12 = "0";
		/**
		 * Four binary digits, parsed in base 2 when sending; received frames fill it zero-padded,
		 * so class 1 becomes "0001".
		 */
		public String _CW_8_11 = "";
		public byte _CW_MID = 0;
	}

	public ControlWord _CW = new ControlWord();
	public byte _Serial_Mac = 0;/** 485 地址 */
	/**
	 * Rewritten from _Data.length each time a frame is built; on receive it comes from the length
	 * field.
	 */
	public int _Data_Len = 0;
	public byte[] _Data = new byte[0];
	public byte[] _CRC = new byte[2];
	/**
	 * The default "R" makes GetReturnData give every byte after the result as one hex string.
	 */
	protected String _RtFields = "R";/** 应答结果之后的字段类型 */
	protected String _RtPairs = null;/** 应答可选参数类型，null 为没有 */
	/**
	 * Stays null for frames built locally, so CheckCRC returns true for them.
	 */
	private byte[] _CRCData = null;/** 接收帧中 CRC 所覆盖的字节 */

	/**
	 * 类别和 MID 取自类名 Frame_CCCC_MM
	 */
	public BaseFrame() {
		// A name such as Frame_0010_FF splits into three parts; any other name leaves the class
		// empty and the MID 0.
		String[] arrName = getClass().getSimpleName().split("_");
		if (arrName.length == 3) {
			_CW._CW_8_11 = arrName[1];
			_CW._CW_MID = (byte) Integer.parseInt(arrName[2], 16);
		}
	}

	/**
	 * 解析一个完整的帧（从 0xAA 到 CRC）
	 */
	public BaseFrame(byte[] wholeFrame) {
		try {
			int cw = Helper_Protocol.U16BytesToInt(wholeFrame, 1);
			_CW._CW_MID = (byte) cw;
			_CW._CW_8_11 = Helper_String.PadLeft(Integer.toBinaryString((cw >> 8) & 0x0f), 4, '0');
			_CW._CW_12 = ((cw >> 12) & 1) + "";
			int index = 3;
			// Bit 13 means a 485 address byte sits between the control word and the length field,
			// which shifts every later offset by one.
			if ((cw & 0x2000) != 0) {
				_Serial_Mac = wholeFrame[index++];
			}
			_Data_Len = Helper_Protocol.U16BytesToInt(wholeFrame, index);
			index += 2;
			_Data = Arrays.copyOfRange(wholeFrame, index, index + _Data_Len);
			// The covered bytes run from the byte after 0xAA to the end of the data, matching what
			// GetFreamData feeds to the CRC.
			_CRCData = Arrays.copyOfRange(wholeFrame, 1, index + _Data_Len);
			_CRC = Arrays.copyOfRange(wholeFrame, index + _Data_Len, index + _Data_Len + 2);
		} catch (RuntimeException ex) {
			// 长度与控制字不符的帧：CheckCRC 为 false
			_CRCData = new byte[0];
			_CRC = null;
		}
	}

	/** 接收帧的 CRC 是否正确 */
	public boolean CheckCRC() {
		// A truncated frame has empty _CRCData and null _CRC, and Arrays.equals of a two-byte
		// array with null is false.
		return _CRCData == null || Arrays.equals(Helper_Protocol.CRC16_8005(_CRCData, _CRCData.length), _CRC);
	}

	public byte[] GetByteData(boolean is485) {
		return GetFreamData(is485);
	}

	/**
	 * 组成完整的帧，is485 时带上 _Serial_Mac
	 */
	public byte[] GetFreamData(boolean is485) {
		// For Frame_0010_FF with MID 0xFF and class "0010" the word is 0xFF | (2 << 8) = 0x02FF,
		// so the frame is AA 02 FF 00 00 followed by two CRC bytes.
		int cw = (_CW._CW_MID & 0xff) | (Integer.parseInt(_CW._CW_8_11, 2) << 8);
		if (_CW._CW_12.equals("1")) {
			cw |= 0x1000;
		}
		if (is485) {
			cw |= 0x2000;
		}
		_Data_Len = _Data.length;
		ArrayList<Byte> list = new ArrayList<Byte>();
		list.add((byte) (cw >> 8));
		list.add((byte) cw);
		if (is485) {
			list.add(_Serial_Mac);
		}
		list.add((byte) (_Data_Len >> 8));
		list.add((byte) _Data_Len);
		list.addAll(Helper_String.BytesToArraylist(_Data));
		byte[] body = Helper_String.ArraylisttoBytes(list);
		// The CRC is computed before 0xAA is inserted at the front, so the start byte is never
		// covered.
		_CRC = Helper_Protocol.CRC16_8005(body, body.length);
		list.add(0, (byte) 0xAA);
		list.addAll(Helper_String.BytesToArraylist(_CRC));
		return Helper_String.ArraylisttoBytes(list);
	}

	/**
	 * 应答的 "结果|文本"
	 */
	public String GetReturnData() {
		// The reply must hold at least the result byte; decoding of the text starts right after
		// it.
		return (_Data[0] & 0xff) + "|" + DecodeText(_Data, 1, _RtFields, _RtPairs);
	}

	/**
	 * 按类型串把参数文本编码为 _Data，个数或数值不合格式时抛出 IllegalArgumentException
	 */
	protected void SetData(String param, String fields, String pairs) {
		// The -1 limit keeps trailing empty fields, so "1|" counts as two fields, not one.
		String[] arr = param.split("[|]", -1);
		int n = fields.length();
		// With fields "BB" and pairs "H", "1|0" and "1|0|1,00" pass, while "1" or "1|0|x|y" throw.
		if (arr.length < n || arr.length > n + (pairs == null ? 0 : 1)) {
			throw new IllegalArgumentException("参数个数错误：" + param);
		}
		ArrayList<Byte> list = new ArrayList<Byte>();
		for (int i = 0; i < n; i++) {
			Encode(list, fields.charAt(i), arr[i].trim());
		}
		if (arr.length > n && !arr[n].trim().isEmpty()) {
			for (String pair : arr[n].split("&")) {
				String[] pidValue = pair.split(",", -1);
				if (pidValue.length != 2) {
					throw new IllegalArgumentException("可选参数错误：" + pair);
				}
				int pid = Integer.parseInt(pidValue[0].trim());
				// Each pid is written as one B byte ahead of its value.
				Encode(list, 'B', pid + "");
				Encode(list, PairType(pairs, pid), pidValue[1].trim());
			}
		}
		_Data = Helper_String.ArraylisttoBytes(list);
	}

	private static char PairType(String pairs, int pid) {
		// Out-of-range pids are clamped to the string: with "WB", pid 1 gives 'W', and pid 0, 2 or
		// 5 give 'W', 'B' and 'B'.
		return pairs.charAt(Math.max(0, Math.min(pid, pairs.length()) - 1));
	}

	private static void Encode(ArrayList<Byte> list, char type, String value) {
		long num;
		switch (type) {
		case 'B':
		case 'W':
		case 'D':
			// Only D goes through Long.decode, so only D accepts 0x-prefixed hex.
			num = type == 'D' ? Long.decode(value) : Integer.parseInt(value);
			int size = type == 'B' ? 1 : type == 'W' ? 2 : 4;
			// Negative values down to the signed minimum are allowed, so B takes -128..255 and
			// "300" throws.
			if (num < -(1L << (size * 8 - 1)) || num >= (1L << (size * 8))) {
				throw new IllegalArgumentException("数值超出范围：" + value);
			}
			for (int i = size - 1; i >= 0; i--) {
				list.add((byte) (num >> (i * 8)));
			}
			break;
		case 'H':
			byte[] hex = Helper_String.hexStringToBytes(value);
			// The value "0011" becomes 00 02 00 11: a two-byte length of 2, then the bytes.
			Encode(list, 'W', hex.length + "");
			list.addAll(Helper_String.BytesToArraylist(hex));
			break;
		case 'I':
			String[] ip = value.split("\\.", -1);
			if (ip.length != 4) {
				throw new IllegalArgumentException("IP错误：" + value);
			}
			for (String item : ip) {
				int part = Integer.parseInt(item);
				if (part < 0 || part > 255) {
					throw new IllegalArgumentException("IP错误：" + value);
				}
				list.add((byte) part);
			}
			break;
		default: // 'R'
			list.addAll(Helper_String.BytesToArraylist(Helper_String.hexStringToBytes(value)));
		}
	}

	/**
	 * 从 data[index] 起按类型串解出参数文本，格式与 SetData 所收的相同
	 */
	protected static String DecodeText(byte[] data, int index, String fields, String pairs) {
		// A one-element array serves as a cursor that each Decode call advances.
		int[] idx = { index };
		ArrayList<String> parts = new ArrayList<String>();
		for (char type : fields.toCharArray()) {
			parts.add(Decode(data, idx, type));
		}
		if (pairs != null) {
			ArrayList<String> pidValues = new ArrayList<String>();
			// Optional pairs are read until the data runs out, so they must come last.
			while (idx[0] < data.length) {
				int pid = data[idx[0]++] & 0xff;
				pidValues.add(pid + "," + Decode(data, idx, PairType(pairs, pid)));
			}
			parts.add(String.join("&", pidValues));
		}
		return String.join("|", parts);
	}

	private static String Decode(byte[] data, int[] idx, char type) {
		int i = idx[0];
		switch (type) {
		case 'B':
			idx[0] += 1;
			return (data[i] & 0xff) + "";
		case 'W':
			idx[0] += 2;
			return Helper_Protocol.U16BytesToInt(data, i) + "";
		case 'D':
			idx[0] += 4;
			// Read as a signed int, so FF FF FF FF gives "-1".
			return Helper_String.ByteArrayToInt(Arrays.copyOfRange(data, i, i + 4)) + "";
		case 'H':
			int len = Helper_Protocol.U16BytesToInt(data, i);
			idx[0] += 2 + len;
			return Helper_String.ByteToString(Arrays.copyOfRange(data, i + 2, i + 2 + len));
		case 'I':
			idx[0] += 4;
			return (data[i] & 0xff) + "." + (data[i + 1] & 0xff) + "." + (data[i + 2] & 0xff) + "." + (data[i + 3] & 0xff);
		default: // 'R'
			// R takes everything left, so any type letter after it decodes past the end.
			idx[0] = data.length;
			return Helper_String.ByteToString(Arrays.copyOfRange(data, i, data.length));
		}
	}
}
