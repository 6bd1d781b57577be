package stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the UHF RFID reader (a device that can't be had here). It speaks the reader's frame
 * protocol with its own frame and CRC code: 0xAA, control word (bits 0-7 MID, 8-11 category, 12 set
 * on uploads, 13 set when an RS-485 address byte follows), data length, data, CRC16 (poly 0x8005,
 * init 0) over everything after 0xAA. It answers each command with a reply that starts with its
 * result byte, keeps what a setter set for its getter, uploads its tags for a read, answers
 * heartbeats and takes a firmware upgrade block by block.
 *
 * Run: java stubs/ReaderStandIn.java [--tcp PORT | --connect HOST:PORT | --serial DEVICE] [--addr N]
 *        [--announce] [--refuse-block N] [--tag EPC[:TID]]...
 *   --tcp PORT      listen on PORT (default 9090)
 *   --connect H:P   connect out to a host listening on H:P (the library's TCP server mode)
 *   --serial DEVICE serve on a tty device file (one end of a socat pty pair, say)
 *   --announce      announce "127.0.0.1|PORT|ReaderStandIn" about once a second to the search
 *                   group 230.1.1.116:9091, on the loopback interface only (TTL 0)
 *   --refuse-block N refuse firmware upgrade block N
 *   --addr N        RS-485 address: answer only frames for N, with N
 *   --tag EPC:TID   a tag in the field (hex); without --tag two tags are used
 * Each line typed on its console, "send CCCC MM HEX", uploads a frame of category CCCC (binary),
 * MID MM (hex) and data HEX to every host that is connected (GPI 0001 00/01, scan 0001 54,
 * heartbeat 0001 12).
 */
public class ReaderStandIn {
	/** A tag in the field */
	public static class Tag {
		public String _EPC;
		public String _TID;

		public Tag(String epc, String tid) {
			_EPC = epc;
			_TID = tid;
		}
	}

	public final List<Tag> _Tags = new ArrayList<Tag>();
	public Integer _Address = null;/** RS-485 address, null on TCP */
	public volatile boolean _Silent = false;/** true: commands get no reply */
	public int _RefuseBlock = -1;/** upgrade block that is refused */
	public final Set<Integer> _AckedSerials = new HashSet<Integer>();
	public final List<Integer> _Heartbeats = Collections.synchronizedList(new ArrayList<Integer>());/** numbers of the host's 0001.12 frames */
	public volatile int _UpgradeFrames = 0;/** 0100.01 frames received */
	public byte[] _Firmware = null;/** the file put together by the last accepted upgrade */
	public final Map<String, byte[]> _Received = new ConcurrentHashMap<String, byte[]>();/** "CCCC_MM" to its last command's data */

	private final Map<String, byte[]> _Settings = new HashMap<String, byte[]>();
	private final Set<String> _Locked6B = new HashSet<String>();
	private final List<Session> _Sessions = new ArrayList<Session>();
	private final Map<Integer, byte[]> _Blocks = new HashMap<Integer, byte[]>();
	private int _NextSerial = 1;
	private byte _TagType = 1;/** tag types asked for (0010.14): EPC 1, TID 2, User 4 */
	private ServerSocket _Server = null;
	private MulticastSocket _Announcer = null;
	public int _Port = 0;/** TCP port listened on */

	/** setter "CCCC_MM" to the getter that reads it back, with the getter's value before any set */
	private static final String[][] SETTINGS = { { "0010_01", "0010_02", "011E" }, { "0010_03", "0010_04", "01" },
			{ "0010_05", "0010_06", "01" }, { "0010_07", "0010_08", "01" }, { "0010_09", "0010_0A", "0100000200" },
			{ "0010_0B", "0010_0C", "0101020403000402" }, { "0010_0D", "0010_0E", "000000" },
			{ "0101_01", "0101_02", "0000" }, { "0101_03", "0101_04", "00000000" },
			{ "0101_06", "0101_07", "0000" } };

	public ReaderStandIn(Tag... tags) {
		_Tags.addAll(Arrays.asList(tags));
		for (String[] item : SETTINGS) {
			_Settings.put(item[1], Hex(item[2]));
		}
	}

	public static void main(String[] args) throws Exception {
		ReaderStandIn reader = new ReaderStandIn();
		int port = 9090;
		String serial = null;
		String connect = null;
		boolean announce = false;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--tcp")) {
				port = Integer.parseInt(args[++i]);
			} else if (args[i].equals("--connect")) {
				connect = args[++i];
			} else if (args[i].equals("--announce")) {
				announce = true;
			} else if (args[i].equals("--refuse-block")) {
				reader._RefuseBlock = Integer.parseInt(args[++i]);
			} else if (args[i].equals("--serial")) {
				serial = args[++i];
			} else if (args[i].equals("--addr")) {
				reader._Address = Integer.parseInt(args[++i]);
			} else if (args[i].equals("--tag")) {
				String[] tag = args[++i].split(":");
				reader._Tags.add(new Tag(tag[0], tag.length > 1 ? tag[1] : ""));
			}
		}
		if (reader._Tags.isEmpty()) {
			reader._Tags.add(new Tag("E20000000000000000000001", "E2801100200000000000000A"));
			reader._Tags.add(new Tag("E20000000000000000000002", "E2801100200000000000000B"));
		}
		if (serial != null) {
			new ProcessBuilder("stty", "-F", serial, "raw", "-echo").inheritIO().start().waitFor();
			reader.Serve(new FileInputStream(serial), new FileOutputStream(serial));
		} else if (connect != null) {
			reader.ConnectTcp(connect.split(":")[0], Integer.parseInt(connect.split(":")[1]));
		} else {
			reader.ListenTcp(port);
		}
		if (announce) {
			reader.Announce();
		}
		System.out.println("reader stand-in on " + (serial != null ? serial : connect != null ? connect : "port " + port) + ", " + reader._Tags.size() + " tags");
		Scanner sc = new Scanner(System.in);
		while (sc.hasNextLine()) {
			String[] line = sc.nextLine().trim().split("\\s+");
			if (line.length >= 3 && line[0].equals("send")) {
				reader.Upload(line[1], Integer.parseInt(line[2], 16), Hex(line.length > 3 ? line[3] : ""));
			}
		}
		Thread.currentThread().join(); // runs on without a console, until stopped
	}

	/** Accepts hosts on port (0: any free port, see _Port), each served on its own thread */
	public void ListenTcp(int port) throws IOException {
		_Server = new ServerSocket(port);
		_Port = _Server.getLocalPort();
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = _Server.accept();
					Serve(s.getInputStream(), s.getOutputStream());
				} catch (IOException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Connects out to a host that listens (the library's TCP server mode) and serves it */
	public void ConnectTcp(String host, int port) throws IOException {
		Socket s = new Socket(host, port);
		Serve(s.getInputStream(), s.getOutputStream());
	}

	/** Announces itself to the search group about once a second, on loopback only, until Close */
	public void Announce() throws IOException {
		MulticastSocket socket = new MulticastSocket();
		socket.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1")));
		socket.setTimeToLive(0);
		byte[] text = ("127.0.0.1|" + _Port + "|ReaderStandIn").getBytes();
		_Announcer = socket;
		Thread t = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					socket.send(new DatagramPacket(text, text.length, new InetSocketAddress("230.1.1.116", 9091)));
					Thread.sleep(1000);
				} catch (IOException | InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Serves a host on a pair of streams, on a new thread */
	public void Serve(InputStream in, OutputStream out) {
		Session session = new Session(in, out);
		synchronized (_Sessions) {
			_Sessions.add(session);
		}
		Thread t = new Thread(session::Run);
		t.setDaemon(true);
		t.start();
	}

	/** Number of hosts served so far */
	public int Hosts() {
		synchronized (_Sessions) {
			return _Sessions.size();
		}
	}

	/** Closes the listening socket and every host's streams */
	public void Close() {
		try {
			if (_Server != null) {
				_Server.close();
			}
			if (_Announcer != null) {
				_Announcer.close();
			}
		} catch (IOException e) {
		}
		synchronized (_Sessions) {
			for (Session s : _Sessions) {
				s.Close();
			}
			_Sessions.clear();
		}
	}

	/** Sends an upload frame (control word bit 12 set) to every host */
	public void Upload(String category, int mid, byte[] data) {
		synchronized (_Sessions) {
			for (Session s : _Sessions) {
				s.Send(category, mid, true, data);
			}
		}
	}

	/** Sends raw bytes to every host */
	public void SendRaw(byte[] bytes) {
		synchronized (_Sessions) {
			for (Session s : _Sessions) {
				s.Write(bytes);
			}
		}
	}

	public static byte[] Hex(String hex) {
		hex = hex.replace(" ", "");
		if (hex.length() % 2 != 0) {
			hex = "0" + hex;
		}
		byte[] rt = new byte[hex.length() / 2];
		for (int i = 0; i < rt.length; i++) {
			rt[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return rt;
	}

	static int Crc(byte[] b, int off, int len) {
		int crc = 0;
		for (int i = off; i < off + len; i++) {
			crc ^= (b[i] & 0xff) << 8;
			for (int j = 0; j < 8; j++) {
				crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x8005 : crc << 1) & 0xffff;
			}
		}
		return crc;
	}

	/** One whole frame: category as 4 binary digits, mid, upload flag */
	public byte[] Frame(String category, int mid, boolean upload, byte[] data) {
		int cw = (Integer.parseInt(category, 2) << 8) | mid | (upload ? 0x1000 : 0) | (_Address != null ? 0x2000 : 0);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0xAA);
		b.write(cw >> 8);
		b.write(cw);
		if (_Address != null) {
			b.write(_Address);
		}
		b.write(data.length >> 8);
		b.write(data.length);
		b.writeBytes(data);
		byte[] f = b.toByteArray();
		int crc = Crc(f, 1, f.length - 1);
		b.write(crc >> 8);
		b.write(crc);
		return b.toByteArray();
	}

	/** One host's link */
	class Session {
		final InputStream _In;
		final OutputStream _Out;
		volatile boolean _Reading = false;
		Thread _ReadThread = null;
		int _OverMid = 0x01;

		Session(InputStream in, OutputStream out) {
			_In = in;
			_Out = out;
		}

		void Close() {
			StopRead();
			try {
				_In.close();
				_Out.close();
			} catch (IOException e) {
			}
		}

		synchronized void Write(byte[] bytes) {
			try {
				_Out.write(bytes);
				_Out.flush();
			} catch (IOException e) {
			}
		}

		void Send(String category, int mid, boolean upload, byte[] data) {
			Write(Frame(category, mid, upload, data));
		}

		int Next() throws IOException {
			int b = _In.read();
			if (b < 0) {
				throw new IOException("closed");
			}
			return b;
		}

		void Run() {
			try {
				while (true) {
					if (Next() != 0xAA) {
						continue;
					}
					ByteArrayOutputStream f = new ByteArrayOutputStream();
					int cwHi = Next(), cwLo = Next();
					f.write(cwHi);
					f.write(cwLo);
					int cw = (cwHi << 8) | cwLo;
					int addr = -1;
					if ((cw & 0x2000) != 0) {
						addr = Next();
						f.write(addr);
					}
					int hi = Next(), lo = Next();
					f.write(hi);
					f.write(lo);
					byte[] data = new byte[(hi << 8) | lo];
					for (int i = 0; i < data.length; i++) {
						data[i] = (byte) Next();
					}
					f.writeBytes(data);
					int crc = (Next() << 8) | Next();
					byte[] body = f.toByteArray();
					if (crc != Crc(body, 0, body.length)) {
						continue;
					}
					if (_Address != null && (addr < 0 || (byte) addr != (byte) (int) _Address)) {
						continue;
					}
					String category = String.format("%4s", Integer.toBinaryString((cw >> 8) & 0x0f)).replace(' ', '0');
					Command(category, cw & 0xff, data);
				}
			} catch (IOException e) {
				StopRead();
			}
		}

		void Reply(String category, int mid, byte... data) {
			if (!_Silent) {
				Send(category, mid, false, data);
			}
		}

		void Command(String category, int mid, byte[] data) {
			String key = category + "_" + String.format("%02X", mid);
			_Received.put(key, data);
			for (String[] item : SETTINGS) {
				if (item[0].equals(key)) {
					_Settings.put(item[1], data);
					Reply(category, mid, (byte) 0);
					return;
				}
			}
			if (_Settings.containsKey(key)) {
				Reply(category, mid, Concat(new byte[] { 0 }, _Settings.get(key)));
				return;
			}
			switch (key) {
			case "0001_12": // host heartbeat: echo its number
				_Heartbeats.add(U32(data, 0));
				Reply(category, mid, data);
				break;
			case "0001_1D": // upload acknowledged, no reply
				synchronized (_AckedSerials) {
					_AckedSerials.add(U32(data, 0));
				}
				break;
			case "0001_52": // battery
				Reply(category, mid, (byte) 0, (byte) 85);
				break;
			case "0010_00": // property: min power, max power, antennas
				Reply(category, mid, (byte) 0, (byte) 0, (byte) 33, (byte) 4);
				break;
			case "0010_14": // 0: set type bits, 1: get them
				if (data[0] == 0) {
					_TagType = data[1];
				}
				Reply(category, mid, (byte) 0, _TagType);
				break;
			case "0010_10": // 6C read
				Read(category, mid, data[0], data[1], 0x00, 0x01);
				break;
			case "0010_40": // 6B read
				Read(category, mid, data[0], data[1], 0x20, 0x21);
				break;
			case "0010_50": // GB read
				Read(category, mid, data[0], data[1], 0x30, 0x31);
				break;
			case "0010_FF":
				boolean wasReading = _Reading;
				StopRead();
				Reply(category, mid, (byte) 0);
				if (wasReading) {
					Send("0010", _OverMid, true, new byte[] { 0 });
				}
				break;
			case "0010_11": // write: ant, area, start word, H data; EPC area (1) from word 1 is PC + EPC
			case "0010_51":
				byte[] written = Arrays.copyOfRange(data, 6, data.length);
				if (data[1] == 1 && written.length > 2 && !_Tags.isEmpty()) {
					_Tags.get(0)._EPC = ToHex(Arrays.copyOfRange(written, 2, written.length));
				}
				Reply(category, mid, (byte) 0);
				break;
			case "0010_13": // destroy the first tag
			case "0010_53":
				Reply(category, mid, (byte) (_Tags.isEmpty() ? 1 : 0));
				if (!_Tags.isEmpty()) {
					_Tags.remove(0);
				}
				break;
			case "0010_42": // ant, H TID, index
				_Locked6B.add(ToHex(Arrays.copyOfRange(data, 1, data.length)));
				Reply(category, mid, (byte) 0);
				break;
			case "0010_43":
				Reply(category, mid, (byte) 0, (byte) (_Locked6B.contains(ToHex(Arrays.copyOfRange(data, 1, data.length))) ? 1 : 0));
				break;
			case "0100_01":
				Upgrade(category, mid, data);
				break;
			case "0101_05": // RF test value
				Reply(category, mid, (byte) 0, (byte) 25);
				break;
			case "0101_33": // serial number
				Reply(category, mid, (byte) 0, (byte) 0x20, (byte) 0x26, (byte) 0x12, (byte) 0x17);
				break;
			default:
				Reply(category, mid, (byte) 0);
			}
		}

		/** Firmware upgrade: index 0 without data erases, -1 closes, others are 256-byte blocks */
		void Upgrade(String category, int mid, byte[] data) {
			int index = U32(data, 0);
			byte result = 0;
			_UpgradeFrames++;
			if (data.length == 4 && index == 0) {
				_Blocks.clear();
			} else if (index == -1) {
				ByteArrayOutputStream file = new ByteArrayOutputStream();
				for (int i = 0; i < _Blocks.size(); i++) {
					if (!_Blocks.containsKey(i)) {
						result = 1;
						break;
					}
					file.writeBytes(_Blocks.get(i));
				}
				if (_Blocks.isEmpty()) {
					result = 1;
				}
				_Firmware = result == 0 ? file.toByteArray() : null;
			} else if (index == _RefuseBlock) {
				result = 1;
			} else {
				_Blocks.put(index, Arrays.copyOfRange(data, 4, data.length));
			}
			Reply(category, mid, result, data[0], data[1], data[2], data[3]);
		}

		/** Replies, then uploads the tags once (readType 0) or until Stop (1), then the read-over frame */
		void Read(String category, int mid, byte ant, byte readType, int tagMid, int overMid) {
			StopRead();
			Reply(category, mid, (byte) 0);
			_Reading = true;
			_OverMid = overMid;
			_ReadThread = new Thread(() -> {
				try {
					do {
						for (Tag tag : new ArrayList<Tag>(_Tags)) {
							if (!_Reading) {
								return;
							}
							Send("0010", tagMid, true, TagData(tag, ant, tagMid == 0x20));
						}
						Thread.sleep(100);
					} while (readType == 1 && _Reading);
					if (_Reading) {
						_Reading = false;
						Send("0010", overMid, true, new byte[] { 0 });
					}
				} catch (InterruptedException e) {
				}
			});
			_ReadThread.setDaemon(true);
			_ReadThread.start();
		}

		void StopRead() {
			_Reading = false;
			Thread t = _ReadThread;
			if (t != null && t != Thread.currentThread()) {
				try {
					t.join(2000);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/** 6C/GB: H EPC, W PC, B antenna; 6B: H TID, B antenna; then 1: H TID, 2: serial number */
	byte[] TagData(Tag tag, byte ant, boolean is6B) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] id = Hex(is6B ? tag._TID : tag._EPC);
		b.write(id.length >> 8);
		b.write(id.length);
		b.writeBytes(id);
		if (!is6B) {
			int pc = ((id.length + 1) / 2) << 11;
			b.write(pc >> 8);
			b.write(pc);
		}
		b.write(ant);
		if (!is6B && !tag._TID.isEmpty()) {
			byte[] tid = Hex(tag._TID);
			b.write(1);
			b.write(tid.length >> 8);
			b.write(tid.length);
			b.writeBytes(tid);
		}
		int serial;
		synchronized (this) {
			serial = _NextSerial++;
		}
		b.write(2);
		b.writeBytes(new byte[] { (byte) (serial >> 24), (byte) (serial >> 16), (byte) (serial >> 8), (byte) serial });
		return b.toByteArray();
	}

	static int U32(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	static byte[] Concat(byte[] a, byte[] b) {
		byte[] rt = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, rt, a.length, b.length);
		return rt;
	}

	static String ToHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte item : b) {
			sb.append(String.format("%02X", item & 0xff));
		}
		return sb.toString();
	}
}
