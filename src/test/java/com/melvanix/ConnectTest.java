/*
 * Exercises the TCP connection lifecycle against the ReaderStandIn that ReaderTestBase connects
 * under _Key. It covers refusing duplicate or malformed keys, closing one or all connections,
 * reopening a closed TcpConnect and failing a write after the output is shut down. It also checks
 * that a heartbeat-answering link stays up while a silent reader is dropped. Each test starts with
 * the base's connection open and relies on the base's @After to close everything.
 */
package com.melvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvanix.Connect.TcpConnect;
import com.melvanix.Protocol.Frame_0001_12;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import stubs.ReaderStandIn;

public class ConnectTest extends ReaderTestBase {

	@Test
	public void ConnectRefusesRepeatAndBadParamThenCloses() throws Exception {
		assertTrue(RFIDReader.HP_CONNECT.containsKey(_Key));
		// Creating a key already present in HP_CONNECT must be refused, and the existing link
		// stays usable, as the property query shows.
		assertFalse("same key twice", RFIDReader.CreateTcpConn(_Key, _Log));
		assertFalse("no port", RFIDReader.CreateTcpConn("127.0.0.1", _Log));
		assertFalse("bad port", RFIDReader.CreateTcpConn("127.0.0.1:x", _Log));
		assertEquals("0|0|33|4", RFIDReader.GetReaderProperty(_Key));

		RFIDReader.CloseConn(_Key);
		assertFalse(RFIDReader.HP_CONNECT.containsKey(_Key));
		assertTrue(RFIDReader.CreateTcpConn(_Key, _Log));
		RFIDReader.CloseAllConnect();
		assertTrue(RFIDReader.HP_CONNECT.isEmpty());
	}

	@Test
	public void ReopensAfterCloseAndReportsFailedWrite() throws Exception {
		TcpConnect tc = (TcpConnect) RFIDReader.HP_CONNECT.get(_Key);
		tc.CloseConnect();
		// Waits up to 3 s each for the receive and processing threads to end, so the reopen starts
		// from a fully closed connection.
		ReflectionHelpers.<Thread>getField(tc, "rcvThread").join(3000);
		ReflectionHelpers.<Thread>getField(tc, "prcThread").join(3000);
		assertTrue(tc.OpenConnect());
		assertEquals("0|0|33|4", RFIDReader.GetReaderProperty(_Key));

		// Shutting down only the socket's output makes the next write fail while the connection
		// object stays registered.
		tc.sConn.shutdownOutput();
		assertFalse(tc.SendSingleFrame(new Frame_0001_12(1)));
	}

	@Test
	public void HeartbeatKeepsLinkAndSilenceDropsIt() throws Exception {
		ReaderStandIn silent = new ReaderStandIn();
		silent.ListenTcp(0);
		silent._Silent = true;
		String silentKey = "127.0.0.1:" + silent._Port;
		assertTrue(RFIDReader.CreateTcpConn(silentKey, _Log));
		try {
			// The silent reader never answers, so its link is expected to close within 35 s;
			// meanwhile the answering reader under _Key must have seen at least three heartbeats
			// and stay open.
			Recorder.Await("silent reader dropped", () -> _Log.Has("closing " + silentKey), 35000);
			assertTrue(_Reader._Heartbeats.size() >= 3);
			assertFalse(_Log.Has("closing " + _Key));
			assertEquals("0|0|33|4", RFIDReader.GetReaderProperty(_Key));
		} finally {
			silent.Close();
		}
	}
}
