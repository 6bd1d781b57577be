/*
 * Tests the serial and RS-485 connections over a pseudo-terminal pair made by socat. OpenPty links
 * two ptys in a temp directory and serves the ReaderStandIn on the reader end. The library then
 * opens the host end with a path:baud key. RS-485 keys put an address in front, and the
 * ReaderStandIn answers only when that address matches its _Address. Close shuts the connections,
 * the reader and the socat process.
 */
package com.melvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ReaderStandIn;

/** Serial and RS-485 over a pseudo-terminal pair from socat: the stand-in on one end */
@RunWith(RobolectricTestRunner.class)
public class SerialTest {
	private Process _Socat;
	private String _Tty;
	private ReaderStandIn _Reader = new ReaderStandIn(new ReaderStandIn.Tag(ReaderTestBase.EPC1, ReaderTestBase.TID1));
	private Recorder _Log = new Recorder();

	@Before
	public void OpenPty() throws Exception {
		File dir = Files.createTempDirectory("pty").toFile();
		_Tty = dir + "/host";
		String readerTty = dir + "/reader";
		_Socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + _Tty, "pty,raw,echo=0,link=" + readerTty).start();
		// socat runs as a separate process and creates the link files after a delay, so this waits
		// until both exist before opening them.
		Recorder.Await("pty pair", () -> new File(_Tty).exists() && new File(readerTty).exists(), 5000);
		// The same pty path is opened once for reading and once for writing.
		_Reader.Serve(new FileInputStream(readerTty), new FileOutputStream(readerTty));
	}

	@After
	public void Close() {
		RFIDReader.CloseAllConnect();
		_Reader.Close();
		_Socat.destroy();
	}

	@Test
	public void SerialConnection() throws Exception {
		assertFalse(RFIDReader.CreateSerialConn("/no/such/tty:115200", _Log));
		String key = _Tty + ":115200";
		assertTrue(RFIDReader.CreateSerialConn(key, _Log));
		assertEquals("0|0|33|4", RFIDReader.GetReaderProperty(key));
		_Log.ReadOneTag(key, ReaderTestBase.EPC1);
	}

	@Test
	public void Rs485AnswersOnlyItsAddress() throws Exception {
		_Reader._Address = 5;
		// Address 200 is expected to be refused at creation, while 6 is accepted but draws no
		// answer.
		assertFalse(RFIDReader.Create485Conn("200:" + _Tty + ":115200", _Log));
		String other = "6:" + _Tty + ":115200";
		assertTrue(RFIDReader.Create485Conn(other, _Log));
		assertEquals("Timeout！", RFID_Option.GetReaderProperty(other));
		// Closes the unanswered connection before the same tty is reopened under address 5.
		RFIDReader.CloseConn(other);

		String key = "5:" + _Tty + ":115200";
		assertTrue(RFIDReader.Create485Conn(key, _Log));
		assertEquals("0|0|33|4", RFID_Option.GetReaderProperty(key));
		_Log.ReadOneTag(key, ReaderTestBase.EPC1);
	}
}
