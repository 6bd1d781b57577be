/*
 * Opens a serial device file for reading and writing and sets line parameters by running stty on
 * the same path. The streams are plain file streams, so reads block until data arrives.
 */
package com.ralvoro.port.x3a.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 串口设备文件（如 /dev/ttyS1）。打开文件读写，串口参数由 stty 设置。
 */
public class Serial {
	private final File _Device;
	private final FileInputStream _InputStream;
	private final FileOutputStream _OutputStream;

	/**
	 * 设备文件不存在或不能读写时抛出 IOException
	 */
	public Serial(File device) throws IOException {
		if (!device.exists()) {
			throw new FileNotFoundException(device.getPath());
		}
		_Device = device;
		// Both streams are opened on the same file, one for input and one for output.
		_InputStream = new FileInputStream(device);
		_OutputStream = new FileOutputStream(device);
	}

	/**
	 * @param parity 0 无 1 奇 2 偶
	 */
	public void setOption(int bps, int parity, int databits, int stopbits) throws IOException {
		// raw and -echo turn off line editing and echo so frame bytes pass through unchanged;
		// parity 1 gives parenb and parodd, 2 gives parenb and -parodd.
		Process p = new ProcessBuilder("stty", "-F", _Device.getPath(), bps + "", "raw", "-echo",
				"cs" + databits, stopbits == 2 ? "cstopb" : "-cstopb", parity == 0 ? "-parenb" : "parenb",
				parity == 1 ? "parodd" : "-parodd").redirectErrorStream(true).start();
		try {
			if (p.waitFor() != 0) {
				throw new IOException("stty 失败：" + new String(p.getInputStream().readAllBytes()));
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	public InputStream getInputStream() {
		return _InputStream;
	}

	public OutputStream getOutputStream() {
		return _OutputStream;
	}

	/** 丢弃已收到未读的数据 */
	public void flushInput() {
		try {
			// Only bytes already available are skipped, and any error is ignored, leaving the
			// input as it was.
			_InputStream.skip(_InputStream.available());
		} catch (IOException e) {
		}
	}

	public void close() {
		try {
			_InputStream.close();
			// If closing the input fails, the output stream is not closed.
			_OutputStream.close();
		} catch (IOException e) {
		}
	}
}
