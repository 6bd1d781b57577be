/*
 * Covers the library acting as a TCP server, where the ReaderStandIn dials in and becomes a
 * connection keyed by its remote address. It also covers the reader search, where the
 * ReaderStandIn announces itself and the ISearchDevice callback collects device IPs. Close stops
 * the server, the search and every connection, whatever a test left running.
 */
package com.melvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvanix.ClouInterface.ISearchDevice;
import com.melvanix.Protocol.Device_Mode;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ReaderStandIn;

/** TCP server mode (the stand-in connects in) and the multicast reader search */
@RunWith(RobolectricTestRunner.class)
public class ServerSearchTest {
	private ReaderStandIn _Reader = new ReaderStandIn(new ReaderStandIn.Tag(ReaderTestBase.EPC1, ReaderTestBase.TID1));
	private Recorder _Log = new Recorder();

	@After
	public void Close() {
		RFIDReader.CloseTcpServer();
		RFIDReader.StopSearchDevice();
		RFIDReader.CloseAllConnect();
		_Reader.Close();
	}

	@Test
	public void ServerTakesReaderThatConnectsIn() throws Exception {
		// Port 0 yields a free port; the socket closes before the server binds to it.
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		assertTrue(RFIDReader.OpenTcpServer("127.0.0.1", port + "", _Log));
		assertTrue(RFIDReader.GetServerStartUp());
		assertFalse("port taken", RFIDReader.OpenTcpServer("127.0.0.1", port + "", _Log));

		_Reader.ConnectTcp("127.0.0.1", port);
		Recorder.Await("reader connected in", () -> !_Log._Events.isEmpty(), 5000);
		// The connecting callback is the first event, and it carries the new connection's key
		// after the prefix.
		String key = _Log._Events.get(0).replace("connecting ", "");
		assertTrue(key.startsWith("127.0.0.1:"));
		assertEquals("0|0|33|4", RFIDReader.GetReaderProperty(key));

		RFIDReader.CloseTcpServer();
		assertFalse(RFIDReader.GetServerStartUp());
		// Closing the server also removes the connection it accepted.
		assertFalse(RFIDReader.HP_CONNECT.containsKey(key));
	}

	@Test
	public void SearchFindsAnnouncingReader() throws Exception {
		List<String> found = new CopyOnWriteArrayList<>();
		assertTrue(RFIDReader.StartSearchDevice(new ISearchDevice() {
			@Override public void DeviceInfo(Device_Mode device) { found.add(device._IP); }
			@Override public void DebugMsg(String msg) { }
		}));
		_Reader.ListenTcp(0);
		_Reader.Announce();
		Recorder.Await("reader found", () -> found.contains("127.0.0.1"), 30000);
		RFIDReader.StopSearchDevice();
		// Lets any reply already under way arrive, then checks that no new device is reported over
		// the next 2.5 s.
		Thread.sleep(1500);
		int count = found.size();
		Thread.sleep(2500);
		assertEquals(count, found.size());
	}
}
