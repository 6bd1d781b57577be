/*
 * Reads tags through ListRead from the base reader under _Key and from a second ReaderStandIn
 * holding one tag, then exercises the alternating 6C/6B read of RFID_Option on the base reader.
 * Tags arrive in the shared Recorder _Log, which Read searches by EPC. ReadBothInTurn clears the
 * log, starts a ListRead, waits for tags from both readers and stops. Release frees the ListRead
 * and closes the second reader after each test.
 */
package com.melvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvanix.Protocol.Tag_Model;

import org.junit.After;
import org.junit.Test;

import stubs.ReaderStandIn;

/** ListRead over two stand-ins, and the alternating 6C/6B read */
public class MultiReadTest extends ReaderTestBase {
	private ReaderStandIn _Second = new ReaderStandIn(new ReaderStandIn.Tag("0B0B", "0C0C"));
	private ListRead _List = new ListRead();

	@After
	public void Release() {
		_List.Release();
		_Second.Close();
	}

	private boolean Read(String epc) {
		return _Log._Tags.stream().anyMatch(t -> t._EPC.equals(epc));
	}

	private void ReadBothInTurn(int readType, long millis) throws Exception {
		_Log._Tags.clear();
		assertTrue(_List.StartRead(readType, String.valueOf(readType)));
		Recorder.Await("tags of both readers", () -> Read(EPC1) && Read("0B0B"), millis);
		_List.StopRead();
		assertFalse(_List._IsRead);
	}

	@Test
	public void ListReadReadsReadersInTurn() throws Exception {
		// With the base connection closed and no reader added, StartRead is expected to refuse.
		RFIDReader.CloseConn(_Key);
		assertFalse("no readers", _List.StartRead(1, "1"));
		_Second.ListenTcp(0);
		String second = "127.0.0.1:" + _Second._Port;
		// AddSingleReader reopens _Key in the connection table; Release later removes it again.
		assertTrue(_List.AddSingleReader(1, _Key, _Log));
		assertFalse("same reader twice", _List.AddSingleReader(1, _Key, _Log));
		assertFalse("unknown connection type", _List.AddSingleReader(3, second, _Log));
		assertTrue(_List.AddSingleReader(1, second, _Log));
		// Per-reader antenna parameters: the second reader is read on antenna 2, which the 0B0B
		// tag's _ANT_NUM then shows.
		_List.dic_ReadANTParam.put(_Key, "1|");
		_List.dic_ReadANTParam.put(second, "2|");

		ReadBothInTurn(1, 5000);
		assertEquals(2, _Log._Tags.stream().filter(t -> t._EPC.equals("0B0B")).findFirst().get()._ANT_NUM);
		ReadBothInTurn(0, 12000);

		assertTrue(_List.DeleteReader(second));
		assertFalse(RFIDReader.HP_CONNECT.containsKey(second));
		assertEquals(1, _List.readerIDList.size());
		assertTrue(_List.StartRead(1, "1"));
		_List.Release();
		assertTrue(_List.readerIDList.isEmpty());
		assertFalse(RFIDReader.HP_CONNECT.containsKey(_Key));
	}

	@Test
	public void AlternatingReadUntilStopped() throws Exception {
		// The connection's 6B/6C lock object; the test calls notifyAll on it to wake the
		// alternating read and move it on without waiting.
		Object lock = RFIDReader.HP_CONNECT.get(_Key)._6B_6CLock;
		assertEquals("0|OK！", RFID_Option.Get6C_6B(_Key, "1|0", "1|0|2"));
		Recorder.Await("6C tag", () -> Read(EPC1), 5000);
		synchronized (lock) {
			lock.notifyAll();
		}
		// A 6B tag shows up with an empty EPC and only its TID.
		Recorder.Await("6B tag", () -> _Log._Tags.stream().anyMatch(t -> t._EPC.isEmpty() && t._TID.equals(TID1)), 5000);
		assertEquals("0|OK！", RFID_Option.STOP_6C_6B(_Key));
		synchronized (lock) {
			lock.notifyAll();
		}
		// After stopping and waking the loop, the tag count must stay the same over one further
		// second, showing that no read continues.
		Thread.sleep(1000);
		int count = _Log._Tags.size();
		Thread.sleep(1000);
		assertEquals(count, _Log._Tags.size());
	}
}
