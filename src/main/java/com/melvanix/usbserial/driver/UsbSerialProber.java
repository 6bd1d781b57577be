/*
 * Lists attached USB devices that have at least one CDC data interface, wrapping each in a driver.
 */
package com.melvanix.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找系统中可用作串口的 USB 设备（CDC-ACM）
 */
public class UsbSerialProber {

	public static UsbSerialProber getDefaultProber() {
		return new UsbSerialProber();
	}

	/**
	 * 每个带 CDC 数据接口的设备得到一个驱动
	 */
	public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
		List<UsbSerialDriver> rt = new ArrayList<UsbSerialDriver>();
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			UsbSerialDriver driver = new UsbSerialDriver(device);
			// Devices without a data interface get no ports and are skipped.
			if (driver.getPorts().size() > 0) {
				rt.add(driver);
			}
		}
		return rt;
	}
}
