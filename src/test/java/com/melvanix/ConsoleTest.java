/*
 * Runs the console entry points MainClass.main and Example.main on their own thread, with
 * System.in replaced by a pipe and System.out by a buffer. A test types lines into the pipe and
 * polls the buffer for expected text. Start must come before Type, since Start creates the pipe.
 * Close joins the program thread, restores the standard streams, stops search and connections, and
 * asserts that the program ended.
 */
package com.melvanix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ReaderStandIn;

/** The console programs, with typed keys on standard input and their output read back */
@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {
	/**
	 * The original standard streams, restored in Close after each test.
	 */
	private final InputStream _In = System.in;
	private final PrintStream _Out = System.out;
	/**
	 * Collects everything the program prints; the PrintStream's autoflush makes output visible to
	 * Printed without waiting.
	 */
	private final ByteArrayOutputStream _Output = new ByteArrayOutputStream();
	private PipedOutputStream _Keys;
	private Thread _Main;
	private ReaderStandIn _Reader = new ReaderStandIn(new ReaderStandIn.Tag(ReaderTestBase.EPC1, ReaderTestBase.TID1));

	private void Start(Runnable main) throws Exception {
		_Keys = new PipedOutputStream();
		System.setIn(new PipedInputStream(_Keys));
		System.setOut(new PrintStream(_Output, true, "UTF-8"));
		_Main = new Thread(main);
		_Main.start();
	}

	private void Type(String key) throws Exception {
		_Keys.write((key + "\n").getBytes());
		_Keys.flush();
	}

	private boolean Printed(String text) {
		// Locks the same monitor as ByteArrayOutputStream's synchronized writes, so the copy never
		// sees a half-finished write.
		synchronized (_Output) {
			return new String(_Output.toByteArray(), StandardCharsets.UTF_8).contains(text);
		}
	}

	@After
	public void Close() throws Exception {
		// Gives the program 10 s to reach its exit after the typed commands; the final assertion
		// fails if it is still running.
		_Main.join(10000);
		System.setIn(_In);
		System.setOut(_Out);
		RFIDReader.StopSearchDevice();
		RFIDReader.CloseAllConnect();
		_Reader.Close();
		assertFalse("main ended", _Main.isAlive());
	}

	@Test
	public void MainClassSearchesListsAndExits() throws Exception {
		_Reader.ListenTcp(0);
		_Reader.Announce();
		Start(() -> MainClass.main(new String[0]));
		Type("1");
		Type("3");
		Recorder.Await("search started", () -> Printed("OK\n"), 5000);
		Recorder.Await("reader found", () -> Printed("\n127.0.0.1\n"), 30000);
		Type("4");
		Type("5");
		Recorder.Await("interfaces", () -> Printed("name:lo"), 5000);
		Type("9");
	}

	@Test
	public void ExampleReadsUntilSecondToken() throws Exception {
		_Reader.ListenTcp(0);
		Start(() -> Example.main(new String[] { "127.0.0.1:" + _Reader._Port }));
		Type("start");
		Recorder.Await("tags printed", () -> Printed("connection success...") && Printed("Reading...")
				&& Printed("EPC：" + ReaderTestBase.EPC1 + " TID：" + ReaderTestBase.TID1), 5000);
		Type("stop");
		// Waits for Example to return after "stop"; Close then asserts that it really ended.
		_Main.join(10000);
		assertTrue(Printed("EPC："));
	}

	@Test
	public void ExampleWithoutReader() throws Exception {
		int port;
		// Binding to port 0 and closing at once yields a port that most likely has no listener, so
		// Example's connection attempt fails and it prints the failure text.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String key = "127.0.0.1:" + port;
		Start(() -> Example.main(new String[] { key }));
		Type("start");
		Recorder.Await("failure printed", () -> Printed("connection failure!"), 5000);
		Type("stop");
	}
}
