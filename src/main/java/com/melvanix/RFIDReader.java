/*
 * Opens reader connections over TCP client, serial, RS-485 over serial, USB serial and Bluetooth
 * LE, and keeps each open one in the static HP_CONNECT map under the same parameter string the
 * caller passed in. Almost every command method follows one path: build a protocol frame, look up
 * the connection by ID, send it with SendSingleFrame, block in WaitResponse for a reply of the
 * same frame class, then return that reply's GetReturnData string, or a default if no reply came.
 * USB and Bluetooth connects use static lists that the listing calls (GetUSBList with
 * GetUsbDeviceStrList, and GetBT4DeviceStrList) must fill first. The class also runs a TCP server
 * listener, a block-by-block baseband upgrade and an asynchronous device search.
 */
package com.melvanix;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.util.Log;

import com.melvanix.ClouInterface.IAsynchronousMessage;
import com.melvanix.ClouInterface.ISearchDevice;
import com.melvanix.Connect.BT4Connect;
import com.melvanix.Connect.BaseConnect;
import com.melvanix.Connect.Listener;
import com.melvanix.Connect.SerialConnect;
import com.melvanix.Connect.TcpConnect;
import com.melvanix.Connect.UsbConnect;
import com.melvanix.Helper.Helper_HexDump;
import com.melvanix.Helper.Helper_Protocol;
import com.melvanix.Helper.Helper_String;
import com.melvanix.Helper.MyLog;
import com.melvanix.Protocol.BaseFrame;
import com.melvanix.Protocol.Frame_0001_04;
import com.melvanix.Protocol.Frame_0001_09;
import com.melvanix.Protocol.Frame_0001_14;
import com.melvanix.Protocol.Frame_0001_1E;
import com.melvanix.Protocol.Frame_0001_52;
import com.melvanix.Protocol.Frame_0001_53;
import com.melvanix.Protocol.Frame_0010_00;
import com.melvanix.Protocol.Frame_0010_01;
import com.melvanix.Protocol.Frame_0010_02;
import com.melvanix.Protocol.Frame_0010_03;
import com.melvanix.Protocol.Frame_0010_04;
import com.melvanix.Protocol.Frame_0010_09;
import com.melvanix.Protocol.Frame_0010_0B;
import com.melvanix.Protocol.Frame_0010_0C;
import com.melvanix.Protocol.Frame_0010_10;
import com.melvanix.Protocol.Frame_0010_11;
import com.melvanix.Protocol.Frame_0010_12;
import com.melvanix.Protocol.Frame_0010_13;
import com.melvanix.Protocol.Frame_0010_14;
import com.melvanix.Protocol.Frame_0010_40;
import com.melvanix.Protocol.Frame_0010_41;
import com.melvanix.Protocol.Frame_0010_42;
import com.melvanix.Protocol.Frame_0010_43;
import com.melvanix.Protocol.Frame_0010_50;
import com.melvanix.Protocol.Frame_0010_51;
import com.melvanix.Protocol.Frame_0010_52;
import com.melvanix.Protocol.Frame_0010_53;
import com.melvanix.Protocol.Frame_0010_FF;
import com.melvanix.Protocol.Frame_0100_01;
import com.melvanix.Protocol.Frame_0101_00;
import com.melvanix.Protocol.Frame_0101_05;
import com.melvanix.Protocol.Frame_0101_33;
import com.melvanix.usbserial.driver.UsbSerialDriver;
import com.melvanix.usbserial.driver.UsbSerialPort;
import com.melvanix.usbserial.driver.UsbSerialProber;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 主要提供已封装好的连接、读写等方法，调用这个类可完成一般功能。
 * API层与协议解释类之间的中介类
 * 
 */
public class RFIDReader {
	/**
	 * Log tag for the USB permission messages in GetUsbPermission.
	 */
	private static final String TAG = "CLReader";

	/**
	 * Set by OpenTcpServer and set back to null by CloseTcpServer; GetServerStartUp reads its
	 * isLisStartOrStop flag.
	 */
	public static Listener LISTENER = null;
	/**
	 * Read only by CloseTcpServer, which closes the map entries whose _ConnectType is 3 when this
	 * is true.
	 */
	public static Boolean ISCLOSE_LISTENER_CHILD_CONNECT=true;//关闭监听时，同步关闭已连接


	/**
	 * Used by UpdateSoft when it is given an empty string as the path.
	 */
	private static final String _UpdateFilePath = "/data/app/R2000_D2_4S4B.bin";// 升级基带软件原文件需要放置在此路径，并赋可读可写权限

	/**
	 * Default result of the configuration and query commands when no reply arrives, while the tag
	 * commands default to "". This lets a caller tell which kind of call failed.
	 */
	private static final String _GetError = "Failed to get!";
	
	public static String GetVER() {
		return "V2.10";
	}

	/**
	 * 保存所有连接的集合
	 */
	public static HashMap<String, BaseConnect> HP_CONNECT = new HashMap<String, BaseConnect>();
	/**
	 * The create methods refuse a new connection only when the map already holds more than this
	 * many entries. With 200, a map of exactly 200 still passes the check, so it can grow to 201.
	 */
	public static int MAX_CONNCET_COUNT = 200;

	/**
	 * 连接指定TCP服务器（TCP客户端模式）
	 * 
	 * @param tcpParam TCP参数<IP地址:端口>
	 * @param log
	 * @return true：已连接 false：未连接
	 */
	public static boolean CreateTcpConn(String tcpParam, IAsynchronousMessage log) {
		try {
			// A key that is already in use returns false and leaves the existing connection
			// untouched.
			if (HP_CONNECT.containsKey(tcpParam)) {
				return false;
			}
			if (HP_CONNECT.size() > MAX_CONNCET_COUNT) {
				return false;
			}
			// "host:4001" gives host "host" and port 4001. A missing or non-numeric port throws,
			// and the catch turns that into false.
			String[] params = tcpParam.split(":");
			// 尝试连接
			BaseConnect bc = new TcpConnect(params[0], Integer.parseInt(params[1]));
			bc.myLog = log;
			// The connection goes into the map only after OpenConnect succeeds, so a failed
			// attempt leaves no entry that would later need closing.
			boolean ret = bc.OpenConnect();
			if (!ret) {
				return false;
			}
			HP_CONNECT.put(tcpParam, bc);
		} catch (Exception e) {

			return false;
		}
		return true;
	}

	/**
	 * 池化范围_串口连接
	 * 
	 * @param serialParam 串口连接参数 <com:baudrate>
	 * @param log 日志类
	 * @return true:已连接 false:失败
	 */
	public static boolean CreateSerialConn(String serialParam, IAsynchronousMessage log) {
		try {
			if (HP_CONNECT.containsKey(serialParam)) {
				return false;
			}
			if (HP_CONNECT.size() > MAX_CONNCET_COUNT) {
				return false;
			}
			// The format is "port:baudrate". A parse failure or a missing field is caught and
			// returns false.
			String[] params = serialParam.split(":");
			// 尝试连接
			BaseConnect bc = new SerialConnect(params[0], Integer.parseInt(params[1]));
			bc.myLog = log;
			boolean ret = bc.OpenConnect();
			if (!ret) {
				return false;
			}
			HP_CONNECT.put(serialParam, bc);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Stored by GetUSBList and used later by GetUsbPermission and CreateUsbConn, so GetUSBList has
	 * to run before either of them.
	 */
	private static UsbManager usbManager = null;
	/**
	 * Index i of this list and index i of UsbDevicelistStr describe the same port, because
	 * GetUsbDeviceStrList builds the strings in this list's order. Both lookups depend on that.
	 */
	private final static List<UsbSerialPort> UsbDeviceList = new ArrayList<UsbSerialPort>();
	private final static List<String> UsbDevicelistStr = new ArrayList<String>();

	/**
	 * 获取系统中所有连接的USB
	 * 
	 * @param mUsbManager
	 * @return 返回USB集合对象
	 */
	public static List<UsbSerialPort> GetUSBList(UsbManager mUsbManager) {
		// The same static list is cleared and refilled on each call, so any list returned earlier
		// changes along with it.
		UsbDeviceList.clear();
		try {
				usbManager = mUsbManager;

				// Blocks the calling thread for one second before probing.
				SystemClock.sleep(1000);

				final List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber()
						.findAllDrivers(mUsbManager);
				// A driver can expose more than one port, and every port of every driver is added
				// to the list.
				for (UsbSerialDriver driver : drivers) {
					List<UsbSerialPort> ports = driver.getPorts();
					UsbDeviceList.addAll(ports);
				}
		} catch (Exception ex) {
		}
		return UsbDeviceList;
	}

	/**
	 * 获取USB字符串集合
	 * 
	 * @param portList USB集下对象
	 * @return USB字符串集合{ttyUSB0#VID_04D8 PID_000C}
	 */
	public static List<String> GetUsbDeviceStrList(List<UsbSerialPort> portList) {
		// Clears and rebuilds the shared string list. The indexes only line up with UsbDeviceList
		// when portList is the list GetUSBList returned.
		UsbDevicelistStr.clear();
		try {
			for (UsbSerialPort port : portList) {
				UsbSerialDriver driver = port.getDriver();
				UsbDevice device = driver.getDevice();
				String title = String.format("VID_%s PID_%s",
						Helper_HexDump.toHexString((short) device.getVendorId()),
						Helper_HexDump.toHexString((short) device.getProductId()));
				String name = device.getDeviceName();
				// Each entry has the form "{deviceName#VID_x PID_y}", with the vendor and product
				// IDs cast to short before hex formatting. These strings are the keys passed to
				// GetUsbPermission and CreateUsbConn.
				String usbStr = "{" + name + "#" + title + "}";
				UsbDevicelistStr.add(usbStr);
			}
		} catch (Exception ex) {
		}
		return UsbDevicelistStr;
	}

	private static final String ACTION_USB_PERMISSION = "com.hopeland.rfid.USB_PERMISSION";//广播索引字符串

	/**
	 * 获取指定设备USB权限
	 * 
	 * @param context 当前上下文
	 * @param usbParam USB设备串口字符串
	 * @return ture 获取成功 false 获取失败
	 */
	public static boolean GetUsbPermission(final Context context, final String usbParam) {
		// Only a string that GetUsbDeviceStrList produced is accepted; any other input returns
		// false without registering a receiver.
		if (!UsbDevicelistStr.contains(usbParam)) {
			return false;
		}
		// 定义线程同步锁
		final Object lock = new Object();
		// 请求结果
		final boolean[] reqsuccess = { false };
		int index = UsbDevicelistStr.indexOf(usbParam);
		// 获取对应的USB设备
		final UsbSerialPort port = UsbDeviceList.get(index);
		final UsbDevice usbDevice = port.getDriver().getDevice();

		// 定义接口异步方法的实现类
		final BroadcastReceiver mUsbPermissionActionReceiver = new BroadcastReceiver() {
			// 接口中定义的执行方法
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();
				// Broadcasts with any other action are ignored, and the receiver stays registered
				// for them.
				if (ACTION_USB_PERMISSION.equals(action)) {
					// 反注册监听
					context.unregisterReceiver(this);
					// 同步block
					synchronized (this) {
						// 从接口中，取出USB设备
						UsbDevice usbDevice = intent
								.getParcelableExtra(UsbManager.EXTRA_DEVICE);
						// A missing grant extra counts as denied, because the default passed is
						// false.
						if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
							// 已允许USB访问
							if (null != usbDevice) {
								Log.e(TAG, usbDevice.getDeviceName() + "已获取USB权限");
								// A grant only counts as success when the intent also carries the
								// device.
								reqsuccess[0] = true;
							}
						} else {// USB访问被拒绝
							Log.e(TAG,
									"USB权限已被拒绝，"
											+ "Permission denied for device" + usbDevice);
							reqsuccess[0] = false;
						}
						// 唤醒等待中的主线程同步block
						synchronized (lock) {
							// Wakes the caller that is blocked in lock.wait below, on both the
							// granted and the denied branch.
							lock.notifyAll();
						}

					}
				}
			}
		};

		// 注册USB权限请求时的广播接收器
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		if (mUsbPermissionActionReceiver != null) {
			context.registerReceiver(mUsbPermissionActionReceiver, filter);
		}
		PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				ACTION_USB_PERMISSION), 0);
		// 开始执行权限获取
		Log.e(TAG, usbDevice.getDeviceName() + "已找到身份证USB");
		// When permission is already held, the receiver is unregistered before returning true, so
		// it is not left registered.
		if (usbManager.hasPermission(usbDevice)) {// 已获取过权限
			Log.e(TAG, usbDevice.getDeviceName() + "已获取过USB权限");
			context.unregisterReceiver(mUsbPermissionActionReceiver);
			return true;
		} else {// 未获取过权限
			Log.e(TAG, usbDevice.getDeviceName() + "请求获取USB权限");
			// Android shows the user a permission prompt and later delivers the answer as the
			// broadcast handled by the receiver above.
			usbManager.requestPermission(usbDevice, mPermissionIntent);
			// 已经申请权限，等待接口回调USB权限情况
			synchronized (lock) {
				try {
					// Waits at most 60000 ms. If no broadcast wakes it in time, reqsuccess[0] is
					// still false and false is returned.
					lock.wait(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return reqsuccess[0];
		}

	}

	/**
	 * 连接指定串口
	 * 
	 * @param strUSB 连接的USB索引字符串
	 * @param log
	 * @return true：已连接 false：未连接
	 */
	public static boolean CreateUsbConn(String strUSB, IAsynchronousMessage log) {
		boolean ret = false;
		try {
			if (HP_CONNECT.containsKey(strUSB)) {
				return false;
			}
			if (HP_CONNECT.size() > MAX_CONNCET_COUNT) {
				return false;
			}
			// The port is found by the position of strUSB in the string list. A string that is not
			// in the list returns false.
			if (UsbDevicelistStr.contains(strUSB)) {
				int index = UsbDevicelistStr.indexOf(strUSB);
				UsbSerialPort port = UsbDeviceList.get(index);
				// Uses the usbManager saved by GetUSBList.
				BaseConnect bc = new UsbConnect(port, usbManager);
				bc.myLog = log;
				if (bc.OpenConnect()) {
					HP_CONNECT.put(strUSB, bc);
					ret = true;
				}
			}

		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * 设备是否支持蓝牙
	 * 
	 * @return true 支持 false 不支持
	 */
	public static boolean isSupportBluetooth() {
		// bluetoothAdapter comes from BluetoothAdapter.getDefaultAdapter(), which returns null on
		// hardware without Bluetooth.
		if (bluetoothAdapter != null) {
			return true;
		}
		return false;

	}

	/**
	 * 打开蓝牙
	 */
	public static void OpenBluetooth() {
		try {
			if (bluetoothAdapter != null) {
				// Discovery starts only when this call is the one that enables the adapter. An
				// adapter that is already on is left as it is.
				if (!bluetoothAdapter.isEnabled()) {
					bluetoothAdapter.enable();
					bluetoothAdapter.startDiscovery();
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 关闭蓝牙
	 */
	public static void CloseBluetooth() {
		try {
			if (bluetoothAdapter != null) {
				if (bluetoothAdapter.isEnabled()) {
					bluetoothAdapter.cancelDiscovery();
					bluetoothAdapter.disable();
				}
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * Shared by all the Bluetooth methods. GetBT4DeviceStrList dereferences it directly, so it
	 * needs an adapter to exist.
	 */
	static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Parallel to BluetoothDevicelistStr by index. Both are cleared and refilled together in
	 * GetBT4DeviceStrList.
	 */
	private final static List<BluetoothDevice>
			BluetoothDeviceList = new ArrayList<BluetoothDevice>();
	private final static List<String>
			BluetoothDevicelistStr = new ArrayList<String>();

	/**
	 * 获取所有已配对蓝牙(BT4.0)
	 * 
	 * @return 返回蓝牙设备字符串集合
	 */
	public static List<String> GetBT4DeviceStrList() {
		BluetoothDeviceList.clear();
		BluetoothDevicelistStr.clear();
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				try {
					BluetoothDeviceList.add(device);
					// The device name is the lookup key for CreateBT4Conn. When two paired devices
					// share a name, indexOf always finds the first one.
					BluetoothDevicelistStr.add(device.getName());

				} catch (Exception ex) {
				}
			}
		}
		return BluetoothDevicelistStr;
	}

	/**
	 * 打开蓝牙连接（BT4.0 低功耗连接）
	 * 
	 * @param param
	 * @param log
	 * @return
	 */
	public static boolean CreateBT4Conn(String param, IAsynchronousMessage log) {

		boolean ret = false;
		try {
			if (HP_CONNECT.containsKey(param)) {
				return false;
			}
			if (HP_CONNECT.size() > MAX_CONNCET_COUNT) {
				return false;
			}
			// param has to be a name returned by the latest GetBT4DeviceStrList call; any other
			// value returns false.
			if (BluetoothDevicelistStr.contains(param)) {
				int index = BluetoothDevicelistStr.indexOf(param);
				BluetoothDevice bT4Device = BluetoothDeviceList.get(index);
				if (bT4Device != null) {
					BaseConnect bc = new BT4Connect(bT4Device);
					bc.myLog = log;
					if (bc.OpenConnect()) {
						HP_CONNECT.put(param, bc);
						ret = true;
					}
				}
			}

		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * 485连接
	 * 
	 * @param _485Param 485连接参数 <mac:com:baudrate>
	 * @param log 日志类
	 * @return true:已连接 false:失败
	 */
	public static boolean Create485Conn(String _485Param, IAsynchronousMessage log) {
		try {

			if (HP_CONNECT.containsKey(_485Param)) {
				return false;
			}
			if (HP_CONNECT.size() > MAX_CONNCET_COUNT) {
				return false;
			}
			// The format is "address:port:baudrate". For example, "5:port:9600" opens "port" at
			// 9600 baud and marks the connection as RS-485 with address 5.
			String[] params = _485Param.split(":");
			// 尝试连接
			BaseConnect bc = new SerialConnect(params[1], Integer.parseInt(params[2]));
			bc.myLog = log;
			bc._Is485 = true;
			// Byte.parseByte reads a decimal value from -128 to 127. Anything outside that range
			// throws and the method returns false.
			bc.__485Mac = Byte.parseByte(params[0]);
			boolean ret = bc.OpenConnect();
			if (!ret) {
				return false;
			}
			HP_CONNECT.put(_485Param, bc);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 关闭指定连接
	 * 
	 * @param ConnectID 连接索引
	 */
	public static void CloseConn(String ConnectID) {
		// Locks the map so that closing and removing an entry happen together with respect to
		// other code that also locks HP_CONNECT.
		synchronized (HP_CONNECT) {
			try {
				if (HP_CONNECT.containsKey(ConnectID)) {
					// The connection is closed before it is removed. If CloseConnect throws, the
					// remove is skipped and the entry stays in the map.
					HP_CONNECT.get(ConnectID).CloseConnect();
					HP_CONNECT.remove(ConnectID);
				}
			} catch (Exception ee) {
				MyLog.P("CloseConn() 发生异常：" + ee.getMessage());
			}
		}
	}

	/**
	 * 关闭全部的连接
	 */
	public static void CloseAllConnect() {
		synchronized (HP_CONNECT) {
			try {

				// If one CloseConnect throws, the rest are not closed and clear() is not reached,
				// so every entry stays in the map.
				Iterator<Map.Entry<String, BaseConnect>> iter = HP_CONNECT.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, BaseConnect> entry = iter.next();
					entry.getValue().CloseConnect();
				}
				HP_CONNECT.clear();
			} catch (Exception ee) {
				MyLog.P("CloseAllConn() 发生异常：" + ee.getMessage());
			}
		}
	}

	/**
	 * 发送停止指令
	 * 
	 * @param connID 设备连接索引
	 * @return 停止盘存操作指令结果
	 */
	public static String Stop(String connID) {
		// Stop and the tag operations below start from "" rather than _GetError, so an empty
		// result means no reply arrived.
		String rt = "";
		Frame_0010_FF bf = new Frame_0010_FF();
		// connID has to be a key in HP_CONNECT. The lookup result is dereferenced directly, and
		// this method does not catch the exception that follows.
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_FF response = 
				HP_CONNECT.get(connID).WaitResponse(Frame_0010_FF.class);
		if (response != null)
			rt = response.GetReturnData();
		return rt;

	}

	/**
	 * 读取标签EPC
	 * 
	 * @param connID
	 * @param param
	 * @return
	 */
	public static String Read_EPC(String connID, String param) {
		String rt = "";

		Frame_0010_10 bf = new Frame_0010_10(param);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_10 response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_10.class);
		if (response != null)
			rt = response.GetReturnData();

		return rt;
	}

	/**
	 * 写数据到标签EPC
	 * 
	 * @param connID
	 * @param param
	 * @return
	 */
	public static String WriteEPC(String connID, String param) {
		String rt = "";

		Frame_0010_11 bf = new Frame_0010_11(param);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_11 response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_11.class);
		if (response != null)
			rt = response.GetReturnData();

		return rt;
	}

	/**
	 * 锁标签EPC
	 * 
	 * @param connID
	 * @param param
	 * @return
	 */
	public static String LockEPC(String connID, String param) {
		String rt = "";

		Frame_0010_12 bf = new Frame_0010_12(param);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_12 response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_12.class);
		if (response != null)
			rt = response.GetReturnData();

		return rt;
	}

	/**
	 * 毁灭标签EPC
	 * 
	 * @param connID
	 * @param param
	 * @return
	 */
	public static String DestroyEPC(String connID, String param) {
		String rt = "";
		Frame_0010_13 bf = new Frame_0010_13(param);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_13 response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_13.class);
		if (response != null)
			rt = response.GetReturnData();

		return rt;
	}

	/**
	 * 读取标签6B
	 * 
	 * @param connID
	 * @param param
	 * @return
	 */
	public static String Get6B(String connID, String param) {
		String rt = "";

		Frame_0010_40 bf = new Frame_0010_40(param);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_40 response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_40.class);
		if (response != null)
			rt = response.GetReturnData();

		return rt;
	}

	/**
	 * 写数据到标签6B
	 * 
	 * @param connID
	 * @param param
	 * @return
	 */
	public static String Write6B(String connID, String param) {
		String rt = "";

		Frame_0010_41 bf = new Frame_0010_41(param);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_41 response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_41.class);
		if (response != null)
			rt = response.GetReturnData();

		return rt;
	}

	/**
	 * 锁标签6B
	 * 
	 * @param connID
	 * @param param
	 * @return
	 */
	public static String Lock6B(String connID, String param) {
		String rt = "";

		Frame_0010_42 bf = new Frame_0010_42(param);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_42 response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_42.class);
		if (response != null)
			rt = response.GetReturnData();

		return rt;
	}

	/**
	 * 获取锁定标签6B
	 * 
	 * @param connID
	 * @param param
	 * @return
	 */
	public static String GetLock6B(String connID, String param) {
		String rt = "";

		Frame_0010_43 bf = new Frame_0010_43(param);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_43 response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_43.class);
		if (response != null)
			rt = response.GetReturnData();

		return rt;
	}

	/**
	 * 读取标签GB
	 * 
	 * @param connID
	 * @param param
	 * @return
	 */
	public static String GetGB(String connID, String param) {
		String rt = "";

		Frame_0010_50 bf = new Frame_0010_50(param);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_50 response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_50.class);
		if (response != null)
			rt = response.GetReturnData();

		return rt;
	}

	/**
	 * 写数据到标签GB
	 * 
	 * @param connID
	 * @param param
	 * @return
	 */
	public static String WriteGB(String connID, String param) {
		String rt = "";

		Frame_0010_51 bf = new Frame_0010_51(param);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_51 response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_51.class);
		if (response != null)
			rt = response.GetReturnData();

		return rt;
	}

	/**
	 * 锁标签GB
	 * 
	 * @param connID
	 * @param param
	 * @return
	 * @throws InterruptedException
	 */
	public final String LockGB(String connID, String param) throws InterruptedException {
		// Unlike its neighbours, this method is an instance method, so it is called on an
		// RFIDReader object.
		String rt = "";

		Frame_0010_52 bf = new Frame_0010_52(param);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_52 response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_52.class);
		if (response != null)
			rt = response.GetReturnData();

		return rt;
	}

	/**
	 * 毁灭标签GB
	 * 
	 * @param connID
	 * @param param
	 * @return
	 * @throws InterruptedException
	 */
	public final String DestroyGB(String connID, String param) throws InterruptedException {
		// This is also an instance method, and it follows the same send-then-wait pattern.
		String rt = "";
		Frame_0010_53 bf = new Frame_0010_53(param);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_53 response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_53.class);
		if (response != null)
			rt = response.GetReturnData();
		return rt;
	}

	/**
	 * 设置网络参数
	 * 
	 * @param connID
	 * @param param
	 * @return
	 */
	public static String SetReaderNetworkPortParam(String connID, String param) {
		String rt = "";

		Frame_0001_04 bf = new Frame_0001_04(param);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0001_04 response = 
				HP_CONNECT.get(connID).WaitResponse(Frame_0001_04.class);
		if (response != null)
			rt = response.GetReturnData();

		return rt;

	}

	/**
	 * 读取功率
	 * 
	 * @param connID
	 * @return
	 */
	public static String GetPower(String connID) {
		// The getters and setters from here on start from _GetError, so that string comes back
		// when WaitResponse yields null.
		String rt = _GetError;
		Frame_0010_02 bf = new Frame_0010_02();
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_02 response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_02.class);
		if (response != null)
			rt = response.GetReturnData();
		return rt;
	}

	/**
	 * 设置读写器功率
	 * 
	 * @param connID
	 * @param power
	 * @return
	 */
	public static String SetPower(String connID, String power) {
		String rt = _GetError;
		Frame_0010_01 bf = new Frame_0010_01(power);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_01 response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_01.class);
		if (response != null)
			rt = response.GetReturnData();
		return rt;
	}

	/**
	 * 读取读写器基带参数，包括速率和session
	 * 
	 * @param connID
	 * @return
	 */
	public static String GetBaseBand(String connID) {
		String rt = _GetError;
		Frame_0010_0C bf = new Frame_0010_0C();
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_0C response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_0C.class);
		if (response != null)
			rt = response.GetReturnData();
		return rt;
	}

	/**
	 * 设置读写器基带参数
	 * 
	 * @param connID
	 * @param param
	 * @return
	 */
	public static String SetBaseBand(String connID, String param) {
		String rt = _GetError;
		Frame_0010_0B bf = new Frame_0010_0B(param);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_0B response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_0B.class);
		if (response != null)
			rt = response.GetReturnData();
		return rt;
	}

	/**
	 * 获取当前频点
	 * 
	 * @param connID
	 * @return
	 */
	public static String GetFrequency(String connID) {
		String rt = _GetError;
		Frame_0010_04 bf = new Frame_0010_04();
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_04 response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_04.class);
		if (response != null)
			rt = response.GetReturnData();

		return rt;
	}

	/**
	 * 设置频点参数 第一个字节为调频方式：0为自定义频点调频，1为FHHS自动调频 自定义状态下第二个字节为频点个数N，
	 * 后面紧跟N组频点信息，每组频点4个字节 自动调频状态下第二个字节为频点开始值，第三个字节为频点结束值，第四个字节为频点步进。
	 * 
	 * @param connID
	 * @param param
	 * @return
	 */
	public static String SetFrequency(String connID, String param) {
		String rt = _GetError;
		Frame_0010_03 bf = new Frame_0010_03(param);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_03 response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_03.class);
		if (response != null)
			rt = response.GetReturnData();

		return rt;
	}

	/**
	 * 设置自动详单参数
	 * 
	 * @param connID
	 * @param param
	 * @return
	 */
	public static String SetTagUpdateParam(String connID, String param) {
		String rt = _GetError;
		Frame_0010_09 bf = new Frame_0010_09(param);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_09 response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_09.class);
		if (response != null)
			rt = response.GetReturnData();

		return rt;
	}

	/**
	 * 设置GPIO参数
	 * 
	 * @param connID
	 * @param param
	 * @return
	 */
	public static String SetReaderGPOState(String connID, String param) {
		String rt = _GetError;
		Frame_0001_09 bf = new Frame_0001_09(param);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0001_09 response = HP_CONNECT.get(connID).WaitResponse(Frame_0001_09.class);
		if (response != null)
			rt = response.GetReturnData();

		return rt;
	}

	/**
	 * 读取读写器信息，包括DSP版本
	 * 
	 * @param connID
	 * @return
	 */
	public static String GetReaderProperty(String connID) {
		String rt = _GetError;

		Frame_0010_00 bf = new Frame_0010_00();
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_00 response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_00.class);
		if (response != null)
			rt = response.GetReturnData();

		return rt;
	}

	/**
	 * 设置RF
	 * 
	 * @param connID
	 * @param param
	 * @return
	 */
	public static String SetRF(String connID, String param) {
		String rt = _GetError;
		Frame_0001_14 bf = new Frame_0001_14(param);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0001_14 response = HP_CONNECT.get(connID).WaitResponse(Frame_0001_14.class);
		if (response != null)
			rt = response.GetReturnData();
		return rt;
	}

	/**
	 * Sends without waiting for a reply, so the result is always _GetError.
	 */
	public static String Set_0101_00(String connID, byte antenna_Port, byte frequency_Number) {
		String rt = _GetError;

		// 只发送，不等待响应
		Frame_0101_00 bf = new Frame_0101_00(antenna_Port, frequency_Number);
		HP_CONNECT.get(connID).SendSingleFrame(bf);

		return rt;

	}

	public static String Get_0101_05(String connID) {

		String rt = _GetError;

		Frame_0101_05 bf = new Frame_0101_05();
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0101_05 response = HP_CONNECT.get(connID).WaitResponse(Frame_0101_05.class);
		if (response != null) {
			rt = response.GetReturnData();

		}

		return rt;
	}

	/**
	 * 升级基带软件 方法内部帧发送完成后等待读写器响应，方法将阻塞调用者线程
	 * 
	 * @param filepath 升级文件的绝对路径，为空字符串时使用默认路径
	 */

	public static boolean UpdateSoft(String connID, String filepath) {
		// Reads the whole file, clears the target area, sends the data in 256-byte blocks numbered
		// from 0, then sends an end frame with index -1. It returns true only when that end
		// frame's reply ends in "0"; any exception is logged and gives false.
		boolean rt = false;
		try {
			if ("".equals(filepath)) {
				filepath = _UpdateFilePath;
			}
			FileInputStream fs = new FileInputStream(filepath);
			// The buffer is sized from available() and filled by a single read, and iReadLen is
			// the byte count that read returned.
			byte[] fileBuffer = new byte[fs.available()];
			int iReadLen = fs.read(fileBuffer);
			fs.close();
			MyLog.P("Debug", "升级文件长度：" + iReadLen);
			// An empty file skips the whole upgrade and returns false.
			if (iReadLen > 0) {
				// 读取到待升级的文件，如果文件小于100M就发送待升级的文件，否则抛出异常
				if (fileBuffer.length < 0x6400000) {
					// Worked example for a 1000-byte file: 1000 / 256 = 3 remainder 232, so
					// blockCount is 4. Blocks 0 to 2 carry 256 bytes each, and block 3 carries the
					// last 1000 - 768 = 232 bytes.
					int fileSize = fileBuffer.length;
					byte[] buffer = new byte[0x100];
					// 计算需要多少次循环
					int blockCount = (fileSize % 0x100 == 0) ? (fileSize / 0x100)
							: (fileSize / 0x100 + 1);
					int copyIndex = 0;
					String isOK = "";
					// 清空区域
					isOK = UpdateBaseBand(connID, 0x00, new byte[0]);
					if (!isOK.endsWith("0")) {
						throw new Exception("升级文件超时！");
					}
					for (int i = 0; i < blockCount; i++) {
						// Full blocks reuse the same 256-byte buffer. The final short block swaps
						// in a smaller array, so the frame carries only the remaining bytes.
						if (copyIndex + (0x100) <= fileSize) {
							System.arraycopy(fileBuffer, copyIndex, buffer, 0, (0x100));
						} else {
							byte[] lastBuffer = new byte[fileSize - copyIndex];
							System.arraycopy(fileBuffer, copyIndex, lastBuffer, 0,
									lastBuffer.length);
							buffer = lastBuffer;
						}
						isOK = UpdateBaseBand(connID, i, buffer);
						// An empty reply after UpdateBaseBand's three attempts counts as a timeout
						// and ends the upgrade.
						if (isOK == null || isOK.equals("")) {
							throw new Exception("升级文件超时！");
						}
						// A reply ending in "1" means the reader rejected this block.
						if (isOK.endsWith("1")) {
							throw new Exception("读写器返回失败！");
						}
						// 递增赋值起始索引
						copyIndex += (0x100);
					}
					// 发送结束帧并校验
					isOK = UpdateBaseBand(connID, -1, new byte[0]);
					if (isOK.endsWith("0")) {
						MyLog.P("Debug", "升级成功！");
						rt = true;
					} else {
						MyLog.P("Debug", "校验失败！");
						rt = false;
					}
				} else {
					throw new Exception("文件最大不超过100M！");
				}
			}
		} catch (Exception ex) {
			MyLog.P("Debug", "升级基带软件发生异常：" + ex.getMessage());
		}
		return rt;
	}

	/**
	 * Sends the same frame up to three times and stops at the first non-empty reply. If all three
	 * attempts get no reply, it returns "".
	 */
	public static String UpdateBaseBand(String connID, int dataIndex, byte[] param) {
		String rt = "";
		Frame_0100_01 bf = new Frame_0100_01(dataIndex, param);
		// 最多发3遍
		for (int i = 0; i < 3; i++) {
			HP_CONNECT.get(connID).SendSingleFrame(bf);
			Frame_0100_01 response = HP_CONNECT.get(connID).WaitResponse(Frame_0100_01.class);
			if (response != null)
				rt = response.GetReturnData();
			// 读写器已有返回值，结束重发
			if (!rt.equals("")) {
				break;
			}
		}
		return rt;
	}

	/**
	 * Parses the text before the first '|' as an int. For example, "0|abc" gives 0. Null,
	 * non-numeric or empty input gives -1.
	 */
	public static int GetReturnData(String msg) {
		int rt = -1;
		try {
			String[] strArr = msg.split("\\|");
			rt = Integer.parseInt(strArr[0]);
		} catch (Exception ex) {
		}
		return rt;
	}

	/**
	 * 发送自定义指令
	 * 
	 * @param connID
	 * @param param
	 * @return
	 */
	public static String SendCustomCommand(String connID, String param) {
		// Builds a raw frame from a hex string: the header byte 0xAA, then the decoded bytes, then
		// a CRC over those bytes. It then waits for any BaseFrame reply.
		String rt = "";
		try {
			ArrayList<Byte> list = new ArrayList<Byte>();
			list.add((byte) 0xAA);
			// 加入数据内容
			byte[] crc_Data = Helper_String.hexStringToBytes(param);
			list.addAll(Helper_String.BytesToArraylist(crc_Data));
			// 加入CRC16
			byte[] crc = Helper_Protocol.CRC16_8005(crc_Data, crc_Data.length);
			list.addAll(Helper_String.BytesToArraylist(crc));
			BaseFrame bf = new BaseFrame(Helper_String.ArraylisttoBytes(list));
			if (bf != null) {
				HP_CONNECT.get(connID).SendSingleFrame(bf);
			}
			// When no reply arrives, GetReturnData is called on null, the catch runs, and the
			// result is "".
			BaseFrame rtFrame = HP_CONNECT.get(connID).WaitResponse(BaseFrame.class);
			rt = rtFrame.GetReturnData();
		} catch (Exception ex) {
			rt = "";
		}
		return rt;
	}

	/**
	 * 异步方式搜索设备
	 * 
	 * @param msg 日志接口
	 * @return
	 */
	public static Boolean StartSearchDevice(ISearchDevice msg) {
		Boolean rt = false;
		try {
			// Each call creates and starts a new DeviceSearch and stores it in _DeviceSearch.
			// StopSearchDevice acts on that object.
			_DeviceSearch = new DeviceSearch(msg);
			_DeviceSearch.Start();
			rt = true;
		} catch (Exception ex) {
			MyLog.P("Debug", "搜索设备发生异常：" + ex.getMessage());
		}
		return rt;
	}

	/**
	 * 停止搜索设备
	 */
	public static void StopSearchDevice() {
		try {
			if (!_DeviceSearch.equals(null)) {
				_DeviceSearch.Stop();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 打开TCP Server监听
	 * 
	 * @param serverIP 服务器IP
	 * @param serverPort 端口
	 * @param msg 接口对象
	 * @return ture 成功 false 失败
	 */
	public static boolean OpenTcpServer(String serverIP, String serverPort,
			IAsynchronousMessage msg) {
		boolean rt = false;
		try {
			// Replaces any existing LISTENER, which is closed once the new one is bound.
			Listener listener = new Listener(serverIP, serverPort, msg);
			if (LISTENER != null) {
				LISTENER.Close();
			}
			LISTENER = listener;
			// If Start throws, LISTENER already points at the new listener while the method
			// returns false.
			LISTENER.Start();
			rt = true;
		} catch (Exception ex) {
			MyLog.P("Debug", ex.getMessage());
			rt = false;
		}
		return rt;
	}

	/**
	 * 关闭TCP
	 */
	public static void CloseTcpServer() {
		if (LISTENER != null) {
			try {
				LISTENER.Close();

			} catch (IOException e) {
				System.err.println("关闭监听错误："
						+ e.getMessage());
				e.printStackTrace();
			}
			// LISTENER is set to null even when Close threw, so OpenTcpServer can bind a new
			// listener afterwards.
			LISTENER = null;

		}
		// 关闭全部关联的已建立连接
		if (ISCLOSE_LISTENER_CHILD_CONNECT) {
			// Iterates over a copy because CloseConn removes entries from HP_CONNECT. Removing
			// them while iterating the live map would throw ConcurrentModificationException.
			Iterator<Map.Entry<String, BaseConnect>> iter = new HashMap<String, BaseConnect>(HP_CONNECT).entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, BaseConnect> entry = iter.next();
				BaseConnect bc = entry.getValue();
				// Only connections with _ConnectType 3 are closed here; every other connection
				// stays open.
				if (bc._ConnectType == 3) {
					RFIDReader.CloseConn(entry.getKey());
				}
			}
		}
	}

	/**
	 * 是否监听关闭
	 * 
	 * @return true：开启中 false：已关闭
	 */
	public static Boolean GetServerStartUp() {
		try {
			if (LISTENER.equals(null)) {
				return false;
			} else {
				return LISTENER.isLisStartOrStop;
			}
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * 读取超高频串号
	 * 
	 * @param connID
	 * @return
	 */
	public static String GetSerialNum(String connID) {
		// This method and the three below catch RuntimeException, so an unknown connID returns
		// _GetError here instead of throwing.
		String rt = _GetError;
		try {
			Frame_0101_33 bf = new Frame_0101_33();
			HP_CONNECT.get(connID).SendSingleFrame(bf);
			Frame_0101_33 rtFrame = HP_CONNECT.get(connID).WaitResponse(Frame_0101_33.class);
			if (rtFrame != null) {
				rt = rtFrame.GetReturnData();
			}
		} catch (RuntimeException ex) {
			rt = _GetError;
		}
		return rt;
	}

	/**
	 * 获得手持终端的电池电量百分比
	 * 
	 * @param connID
	 * @return
	 */
	public static String GetBluetoothDeviceSOC(String connID) {
		String rt = _GetError;
		try {
			Frame_0001_52 bf = new Frame_0001_52();
			HP_CONNECT.get(connID).SendSingleFrame(bf);
			Frame_0001_52 rtFrame = 
					HP_CONNECT.get(connID).WaitResponse(Frame_0001_52.class);
			if (rtFrame != null) {
				rt = rtFrame.GetReturnData();
			}
		} catch (RuntimeException ex) {
			rt = _GetError;
		}
		return rt;
	}

	/**
	 * 蓝牙设备扫描
	 * 
	 * @param connID
	 * @return
	 */
	public static String StartBluetoothDeviceScan(String connID) {
		String rt = _GetError;
		try {
			Frame_0001_53 bf = new Frame_0001_53();
			HP_CONNECT.get(connID).SendSingleFrame(bf);
			Frame_0001_53 rtFrame = 
					HP_CONNECT.get(connID).WaitResponse(Frame_0001_53.class);
			if (rtFrame != null) {
				rt = rtFrame.GetReturnData();
			}
		} catch (RuntimeException ex) {
			rt = _GetError;
		}
		return rt;
	}

	/**
	 * 控制超高频设备蜂鸣器
	 * 
	 * @param connID
	 * @param onORoff
	 * @return
	 */
	public static String SetBeep(String connID, int onORoff) {
		String rt = _GetError;
		try {
			// The int is passed to the frame as its decimal string, so 1 becomes "1".
			Frame_0001_1E bf = new Frame_0001_1E(onORoff + "");
			HP_CONNECT.get(connID).SendSingleFrame(bf);
			Frame_0001_1E rtFrame = 
					HP_CONNECT.get(connID).WaitResponse(Frame_0001_1E.class);
			if (rtFrame != null) {
				rt = rtFrame.GetReturnData();
			}
		} catch (RuntimeException ex) {
			rt = _GetError;
		}
		return rt;
	}
	
	/**
	 * 超高频RFID读写器设置请求标签类型和获取请求标签类型
	 * 类型包括：EPC/TID/User，可以单选和多选
	 * 
	 * @param connID
	 * @param param
	 * @return
	 * @throws InterruptedException
	 */
	public static String QtTagOption(String connID, String param) throws InterruptedException {
		// The result is "" when no reply arrives.
		String rt = "";
		Frame_0010_14 bf = new Frame_0010_14(param);
		HP_CONNECT.get(connID).SendSingleFrame(bf);
		Frame_0010_14 response = HP_CONNECT.get(connID).WaitResponse(Frame_0010_14.class);
		if (response != null)
			rt = response.GetReturnData();
		return rt;
	}

	/**
	 * 定义各类标签的操作(6C,6B,GB)
	 */
	public static Tag6C _Tag6C = new Tag6C();
	public static Tag6B _Tag6B = new Tag6B();
	public static ReaderConfig _Config = new ReaderConfig();
	public static CL06EX _HF = new CL06EX();
	/**
	 * Null until StartSearchDevice runs, and replaced on each later call to it.
	 */
	public static DeviceSearch _DeviceSearch = null;

}
