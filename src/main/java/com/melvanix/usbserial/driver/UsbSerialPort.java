/*
 * Drives one CDC-ACM port. Open must be called first: it claims the interfaces, finds the bulk
 * endpoints and prepares a single reusable read request. Reads keep at most one request queued
 * between calls and hand back one packet at a time, while writes loop bulk transfers until all
 * bytes are sent. Close releases everything and returns the port to the unopened state.
 */
package com.melvanix.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

/**
 * CDC-ACM 串口：数据经数据接口的批量端点收发（读用 UsbRequest），串口参数以 SET_LINE_CODING 设置
 */
public class UsbSerialPort {
	/**
	 * CDC class request whose 7-byte payload sets baud rate, stop bits, parity and data bits.
	 */
	private static final int SET_LINE_CODING = 0x20;
	/**
	 * Class request directed at an interface, with data going from host to device.
	 */
	private static final int REQUEST_TYPE_CLASS_INTERFACE = 0x21;

	private final UsbSerialDriver _Driver;
	private final UsbInterface _ControlInterface;/** 可为 null */
	private final UsbInterface _DataInterface;
	private UsbDeviceConnection _Connection = null;
	private UsbEndpoint _ReadEndpoint = null;
	private UsbEndpoint _WriteEndpoint = null;
	private UsbRequest _ReadRequest = null;
	private ByteBuffer _ReadBuffer = null;/** 已排队、尚未取回的读缓存 */

	public UsbSerialPort(UsbSerialDriver driver, UsbInterface controlInterface, UsbInterface dataInterface) {
		_Driver = driver;
		_ControlInterface = controlInterface;
		_DataInterface = dataInterface;
	}

	public UsbSerialDriver getDriver() {
		return _Driver;
	}

	/**
	 * 占用接口并找出批量输入、输出端点
	 */
	public void open(UsbDeviceConnection connection) throws IOException {
		// The interfaces are claimed with force, which detaches any kernel driver bound to them.
		if (_ControlInterface != null && !connection.claimInterface(_ControlInterface, true)) {
			throw new IOException("无法占用通信接口");
		}
		if (!connection.claimInterface(_DataInterface, true)) {
			throw new IOException("无法占用数据接口");
		}
		for (int i = 0; i < _DataInterface.getEndpointCount(); i++) {
			UsbEndpoint ep = _DataInterface.getEndpoint(i);
			if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
					// If several bulk endpoints exist, the last one in each direction wins.
					_ReadEndpoint = ep;
				} else {
					_WriteEndpoint = ep;
				}
			}
		}
		if (_ReadEndpoint == null || _WriteEndpoint == null) {
			throw new IOException("没有批量端点");
		}
		// The connection is stored only after the checks pass, so a failed open leaves read and
		// write reporting that the port is not open.
		_Connection = connection;
		_ReadRequest = new UsbRequest();
		_ReadRequest.initialize(connection, _ReadEndpoint);
	}

	/**
	 * @param parity 0 无 1 奇 2 偶
	 */
	public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
		// The CDC stop-bit codes are 0 for one bit and 2 for two, so any value other than 2 means
		// one bit.
		byte stopBitsByte = (byte) (stopBits == 2 ? 2 : 0);
		// The baud rate is little-endian, so 115200 (0x1C200) becomes 00 C2 01 00.
		byte[] lineCoding = { (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16),
				(byte) (baudRate >> 24), stopBitsByte, (byte) parity, (byte) dataBits };
		// The request is addressed to the communication interface number, falling back to 0 when
		// there is none.
		int index = _ControlInterface != null ? _ControlInterface.getId() : 0;
		if (_Connection.controlTransfer(REQUEST_TYPE_CLASS_INTERFACE, SET_LINE_CODING, 0, index, lineCoding,
				lineCoding.length, 5000) < 0) {
			throw new IOException("设置串口参数失败");
		}
	}

	/**
	 * 最多等待 timeout 毫秒，返回读到的字节数，没有数据时为 0
	 */
	public int read(byte[] dest, int timeout) throws IOException {
		if (_Connection == null) {
			throw new IOException("串口未打开");
		}
		if (_ReadBuffer == null) {
			// 每次请求一个包
			_ReadBuffer = ByteBuffer.allocate(Math.min(dest.length, _ReadEndpoint.getMaxPacketSize()));
			if (!_ReadRequest.queue(_ReadBuffer)) {
				_ReadBuffer = null;
				throw new IOException("读取失败");
			}
		}
		try {
			// A completed request other than this one counts as no data, and the pending buffer is
			// kept for the next call.
			if (_Connection.requestWait(timeout) != _ReadRequest) {
				return 0;
			}
		} catch (TimeoutException e) {
			// 请求仍在排队，下次读取继续等待
			return 0;
		}
		// The position gives how many bytes the device filled in; flip then makes them readable
		// from the start.
		int len = _ReadBuffer.position();
		_ReadBuffer.flip();
		_ReadBuffer.get(dest, 0, len);
		// Clearing the buffer makes the next read queue a fresh request.
		_ReadBuffer = null;
		return len;
	}

	public int write(byte[] src, int timeout) throws IOException {
		if (_Connection == null) {
			throw new IOException("串口未打开");
		}
		int offset = 0;
		while (offset < src.length) {
			// A transfer can send fewer bytes than asked, so the loop continues from the new
			// offset.
			int len = _Connection.bulkTransfer(_WriteEndpoint, src, offset, src.length - offset, timeout);
			if (len <= 0) {
				throw new IOException("写入失败：" + offset + "/" + src.length);
			}
			offset += len;
		}
		return offset;
	}

	public void close() throws IOException {
		if (_Connection != null) {
			// The pending read request is closed before its interfaces and connection are
			// released.
			_ReadRequest.close();
			_Connection.releaseInterface(_DataInterface);
			if (_ControlInterface != null) {
				_Connection.releaseInterface(_ControlInterface);
			}
			_Connection.close();
			_Connection = null;
		}
	}
}
