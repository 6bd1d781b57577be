/*
 * Connects to the ReaderStandIn over USB and Bluetooth under Robolectric. For USB it builds a
 * CDC-ACM device with a control and a data interface and registers it with the shadow UsbManager.
 * It then lists and opens the device by its path and VID/PID key, and bridges the shadow
 * connection's outgoing stream and incoming data to the ReaderStandIn. For Bluetooth it grants
 * permissions, switches the adapter off and on, bonds a named device, and serves the ReaderStandIn
 * over a shadow RFCOMM socket; both tests then query the property and read one tag.
 */
package com.melvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;

import com.melvanix.Connect.BT4Connect;
import com.melvanix.Protocol.Frame_0001_12;
import com.melvanix.usbserial.driver.UsbSerialPort;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import stubs.ReaderStandIn;

/** USB (CDC-ACM through ShadowUsbManager) and Bluetooth (ShadowBluetoothAdapter) to the stand-in */
@RunWith(RobolectricTestRunner.class)
public class UsbBluetoothTest {
	private ReaderStandIn _Reader = new ReaderStandIn(new ReaderStandIn.Tag(ReaderTestBase.EPC1, ReaderTestBase.TID1));
	private Recorder _Log = new Recorder();

	@After
	public void Close() {
		RFIDReader.CloseAllConnect();
		_Reader.Close();
	}

	@Test
	public void UsbConnection() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		// The control interface has one interrupt IN endpoint, 0x83; the data interface has bulk
		// IN 0x81 and bulk OUT 0x02, each 64 bytes.
		UsbInterface control = new UsbInterface(0, 0, "control", UsbConstants.USB_CLASS_COMM, 2, 1);
		control.setEndpoints(new UsbEndpoint[] { new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 10) });
		UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
		data.setEndpoints(new UsbEndpoint[] { new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		UsbConfiguration config = new UsbConfiguration(1, "acm", 0, 50);
		config.setInterfaces(new UsbInterface[] { control, data });
		// The connection key built from this path and the vendor and product IDs must match
		// exactly for permission and connection.
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1A86, 0x7523, 2, 0, 0, "m", "p", "1",
				new UsbConfiguration[] { config }, "s", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override public String getSerial(String packageName) { return "s"; }
				});
		shadowOf(usbManager).addOrUpdateUsbDevice(device, true);

		List<UsbSerialPort> ports = RFIDReader.GetUSBList(usbManager);
		String key = "{/dev/bus/usb/001/002#VID_1A86 PID_7523}";
		assertEquals(Collections.singletonList(key), RFIDReader.GetUsbDeviceStrList(ports));
		// A path with no matching device gets neither permission nor a connection.
		assertFalse(RFIDReader.GetUsbPermission(context, "{/dev/bus/usb/001/003#VID_1A86 PID_7523}"));
		assertFalse(RFIDReader.CreateUsbConn("{/dev/bus/usb/001/003#VID_1A86 PID_7523}", _Log));
		assertTrue(RFIDReader.GetUsbPermission(context, key));
		assertTrue(RFIDReader.CreateUsbConn(key, _Log));

		// Reaches into the port's private UsbDeviceConnection, whose shadow holds the streams used
		// below.
		UsbDeviceConnection connection = ReflectionHelpers.getField(ports.get(0), "_Connection");
		ShadowUsbDeviceConnection usb = shadowOf(connection);
		// the shadow's pipes wake their reader only once a second, unless flushed: look for the host's
		// bytes more often, and flush those for the host
		PipedOutputStream toHost = ReflectionHelpers.getField(Shadow.extract(ReflectionHelpers.getField(ports.get(0), "_ReadRequest")), "incomingDataPipedOutputStream");
		_Reader.Serve(new FilterInputStream(usb.getOutgoingDataStream()) {
			// Set by close, so a waiting read returns -1 and the ReaderStandIn's serving loop can
			// end.
			volatile boolean _Closed = false;

			@Override public int read() throws IOException {
				try {
					// Polls every 5 ms instead of blocking in read, so close can end the wait.
					while (!_Closed && in.available() == 0) {
						Thread.sleep(5);
					}
				} catch (InterruptedException e) {
					// An interrupt is treated as end of stream.
					return -1;
				}
				return _Closed ? -1 : in.read();
			}

			@Override public void close() { _Closed = true; }
		}, new OutputStream() {
			// Single bytes go through the padded block write.
			@Override public void write(int b) throws IOException { write(new byte[] { (byte) b }, 0, 1); }

			// the shadow completes a read request only when it is full (64 bytes): pad with bytes
			// that the frame parser skips
			@Override public void write(byte[] b, int off, int len) throws IOException {
				// Rounds the length up to a multiple of 64 with zero bytes; for example 7 bytes
				// become (7 + 63) / 64 * 64 = 64, with 57 zeros added.
				usb.writeIncomingData(Arrays.copyOf(Arrays.copyOfRange(b, off, off + len), (len + 63) / 64 * 64));
				toHost.flush();
			}
		});
		assertEquals("0|0|33|4", RFIDReader.GetReaderProperty(key));
		_Log.ReadOneTag(key, ReaderTestBase.EPC1);
		// After CloseConnect the connection stays in HP_CONNECT, so the same object can still be
		// asked to send.
		RFIDReader.HP_CONNECT.get(key).CloseConnect();
		assertFalse("write on a closed port", RFIDReader.HP_CONNECT.get(key).SendSingleFrame(new Frame_0001_12(1)));
	}

	@Test
	public void BluetoothConnection() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		// The library's own adapter, which the shadow calls below configure.
		BluetoothAdapter adapter = RFIDReader.bluetoothAdapter;
		assertTrue(RFIDReader.isSupportBluetooth());
		// Opening, closing and reopening checks each switch of the adapter state, and leaves the
		// adapter on for the rest.
		RFIDReader.OpenBluetooth();
		assertTrue(adapter.isEnabled());
		RFIDReader.CloseBluetooth();
		assertFalse(adapter.isEnabled());
		RFIDReader.OpenBluetooth();
		assertTrue(adapter.isEnabled());

		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("Reader1");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// The bonded device is listed by its name.
		assertEquals(Collections.singletonList("Reader1"), RFIDReader.GetBT4DeviceStrList());
		assertFalse(RFIDReader.CreateBT4Conn("Reader2", _Log));
		// A BT4Connect with only a log set, and no device chosen, cannot open.
		BT4Connect noSocket = new BT4Connect();
		noSocket.myLog = _Log;
		assertFalse(noSocket.OpenConnect());

		ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
		// The socket's output sink carries what the host writes to the ReaderStandIn, and the
		// input feeder carries the ReaderStandIn's replies to the host.
		_Reader.Serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
		assertTrue(RFIDReader.CreateBT4Conn("Reader1", _Log));
		assertEquals("0|0|33|4", RFIDReader.GetReaderProperty("Reader1"));
		_Log.ReadOneTag("Reader1", ReaderTestBase.EPC1);
	}
}
