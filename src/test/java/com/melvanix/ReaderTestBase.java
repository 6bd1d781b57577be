package com.melvanix;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ReaderStandIn;

/** A reader stand-in on a free TCP port of 127.0.0.1, connected under _Key */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderTestBase {
	public static final String EPC1 = "E20000000000000000000001", TID1 = "E2801100200000000000000A";
	public static final String EPC2 = "E20000000000000000000002", TID2 = "E2801100200000000000000B";
	protected ReaderStandIn _Reader;
	protected Recorder _Log = new Recorder();
	protected String _Key;

	@Before
	public void Connect() throws Exception {
		_Reader = new ReaderStandIn(new ReaderStandIn.Tag(EPC1, TID1), new ReaderStandIn.Tag(EPC2, TID2));
		_Reader.ListenTcp(0);
		_Key = "127.0.0.1:" + _Reader._Port;
		if (!RFIDReader.CreateTcpConn(_Key, _Log)) {
			throw new AssertionError("no connection to the stand-in");
		}
		// the stand-in accepts on its own thread: its uploads reach the host once it serves it
		Recorder.Await("stand-in serving", () -> _Reader.Hosts() > 0, 3000);
	}

	@After
	public void Close() {
		RFIDReader.CloseAllConnect();
		_Reader.Close();
	}
}
