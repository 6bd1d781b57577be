/*
 * Builds one serial port for each CDC data interface of a USB device. The port is paired with the
 * most recent communication interface seen before it, or with none. Ports are created here but not
 * opened.
 */
package com.melvanix.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * CDC-ACM 设备的驱动：每个 CDC 数据接口为一个串口，同一设备的通信接口（若有）用于设置串口参数
 */
public class UsbSerialDriver {
	private final UsbDevice _Device;
	private final List<UsbSerialPort> _Ports = new ArrayList<UsbSerialPort>();

	public UsbSerialDriver(UsbDevice device) {
		_Device = device;
		UsbInterface control = null;
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface item = device.getInterface(i);
			if (item.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
				// Only a communication interface listed before a data interface is paired with it;
				// a data interface that comes first gets null.
				control = item;
			} else if (item.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
				_Ports.add(new UsbSerialPort(this, control, item));
			}
		}
	}

	public UsbDevice getDevice() {
		return _Device;
	}

	public List<UsbSerialPort> getPorts() {
		return _Ports;
	}
}
