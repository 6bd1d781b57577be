/*
 * Implements the library's asynchronous-message callback by appending tags to _Tags and event text
 * to _Events. Both are copy-on-write lists, so callback threads can add while tests read. Await
 * polls a condition every 20 ms until it holds or time runs out, then asserts it. ReadOneTag
 * combines a single read with that wait.
 */
package com.melvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvanix.ClouInterface.IAsynchronousMessage;
import com.melvanix.Protocol.Tag_Model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Collects what the library reports through IAsynchronousMessage */
public class Recorder implements IAsynchronousMessage {
	public final List<Tag_Model> _Tags = new CopyOnWriteArrayList<>();
	public final List<String> _Events = new CopyOnWriteArrayList<>();

	public static void Await(String what, BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked once more after the loop, so one that turns true right at the
		// deadline still passes; with millis 0 it is tested only at that point.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/** A single 6C read on antenna 1 that reports the tag epc and ends with read-over */
	public void ReadOneTag(String key, String epc) throws InterruptedException {
		assertEquals("0|", RFIDReader.Read_EPC(key, "1|0"));
		Await("tag and read over", () -> Has("over"), 5000);
		// Checks the first recorded tag, so _Tags must be empty before this call for the result to
		// belong to this read.
		assertEquals(epc, _Tags.get(0)._EPC);
	}

	public boolean Has(String event) {
		return _Events.contains(event);
	}

	@Override public void WriteDebugMsg(String msg) { }
	@Override public void WriteLog(String msg) { }
	@Override public void PortConnecting(String portName) { _Events.add("connecting " + portName); }
	@Override public void PortClosing(String portName) { _Events.add("closing " + portName); }
	@Override public void OutPutTags(Tag_Model tag) { _Tags.add(tag); }
	@Override public void OutPutTagsOver() { _Events.add("over"); }
	@Override public void GPIControlMsg(int portNum, int portStasus, int GPI_Event) { _Events.add("gpi " + portNum + " " + portStasus + " " + GPI_Event); }
	@Override public void OutPutScanData(byte[] data) { _Events.add("scan " + com.melvanix.Helper.Helper_String.ByteToString(data)); }
}
