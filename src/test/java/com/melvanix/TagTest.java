/*
 * Reads, writes, locks and destroys 6C, 6B and GB tags held by the ReaderStandIn through
 * RFIDReader, RFID_Option, Tag6B and TagGB. It checks both the tags the Recorder receives and the
 * state the ReaderStandIn keeps. AwaitOver waits for a running total of read-over events, since
 * _Events is never cleared within a test and each read adds one. The last test feeds raw bytes to
 * check that the frame parser skips garbage and a frame with a bad CRC, and joins a frame whose
 * last byte arrives late.
 */
package com.melvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvanix.Enumeration.eLockAreaGB;
import com.melvanix.Enumeration.eLockTypeGB;
import com.melvanix.Enumeration.eReadType;
import com.melvanix.Protocol.Tag_Model;

import org.junit.Test;

import stubs.ReaderStandIn;

public class TagTest extends ReaderTestBase {

	private void AwaitOver(int count) throws InterruptedException {
		Recorder.Await("read over", () -> _Log._Events.stream().filter("over"::equals).count() >= count, 5000);
	}

	@Test
	public void SingleReadReportsTagsAndAcknowledgesThem() throws Exception {
		assertEquals("0|", RFIDReader.Read_EPC(_Key, "2|0"));
		AwaitOver(1);
		assertEquals(2, _Log._Tags.size());
		Tag_Model tag = _Log._Tags.get(0);
		assertEquals(EPC1, tag._EPC);
		assertEquals(TID1, tag._TID);
		assertEquals(2, tag._ANT_NUM);
		assertEquals(_Key, tag._ReaderName);
		// Uploads with _IsContinue 1 are acknowledged by serial number, which the ReaderStandIn
		// records; in the parser test a 0 brings no acknowledgement.
		assertEquals(1, tag._IsContinue);
		Recorder.Await("acknowledged", () -> _Reader._AckedSerials.contains(tag._SerialNo), 3000);
	}

	@Test
	public void ContinuousReadRunsUntilStop() throws Exception {
		// Mode 1 keeps reading: tags repeat with no read-over until stopped.
		assertEquals("0|", RFID_Option.GetEPC(_Key, "1|1"));
		Recorder.Await("repeated uploads", () -> _Log._Tags.size() >= 6, 5000);
		assertFalse(_Log.Has("over"));
		assertEquals("0|", RFID_Option.StopReader(_Key));
		AwaitOver(1);
		// Counts after the read-over, then checks that nothing more arrived 400 ms later.
		int count = _Log._Tags.size();
		Thread.sleep(400);
		assertEquals(count, _Log._Tags.size());
		// A further stop while nothing runs still returns 0.
		assertEquals(0, new UHFConifg().Stop(_Key));
	}

	@Test
	public void WriteLockDestroy6C() throws Exception {
		assertEquals("0|", RFIDReader.WriteEPC(_Key, "1|1|0001|3000AABBCCDDEEFF001122334455"));
		assertEquals("0|", RFIDReader.LockEPC(_Key, "1|2|1"));
		assertEquals("0|", RFID_Option.LockEPC(_Key, "1|2|0"));
		// Destroying the first tag leaves only EPC2 to be read.
		assertEquals("0|", RFIDReader.DestroyEPC(_Key, "1|00000000"));
		RFIDReader.Read_EPC(_Key, "1|0");
		AwaitOver(1);
		assertEquals(1, _Log._Tags.size());
		assertEquals(EPC2, _Log._Tags.get(0)._EPC);
		// The write now lands on EPC2, the only tag left, and the next read reports the written
		// EPC.
		assertEquals("0|", RFID_Option.WriteEPC(_Key, "1|1|0001|3000AABBCCDDEEFF001122334455"));
		_Log._Tags.clear();
		RFIDReader.Read_EPC(_Key, "1|0");
		// _Events still holds the first read's over, so a total of two is awaited.
		AwaitOver(2);
		assertEquals("AABBCCDDEEFF001122334455", _Log._Tags.get(0)._EPC);
		assertEquals("0|", RFID_Option.DestroyEPC(_Key, "1|00000000"));
		// Destroying the last tag succeeds once; with no tag left the second call returns code 1.
		assertEquals("1|", RFID_Option.DestroyEPC(_Key, "1|00000000"));
	}

	@Test
	public void Tags6B() throws Exception {
		Tag6B tag6B = new Tag6B();
		assertEquals(0, tag6B.Get6B(_Key, 1, 0, 2));
		AwaitOver(1);
		assertEquals(TID1, _Log._Tags.get(0)._TID);
		// A 6B tag reports its TID and an empty EPC.
		assertEquals("", _Log._Tags.get(0)._EPC);
		assertEquals(0, tag6B.Get6B_UserData_MatchTID(_Key, 1, 0, 1, 5, 16, TID1));
		AwaitOver(2);
		assertEquals(0, tag6B.Get6B_UserData(_Key, 1, 0, 1, 16, 5));
		assertTrue("start 16, length 5", com.melvanix.Helper.Helper_String.ByteToString(_Reader._Received.get("0010_40")).endsWith("00021005"));
		AwaitOver(3);
		assertEquals("0|", RFID_Option.Get6B(_Key, "1|0|2|1,510"));
		AwaitOver(4);
		assertEquals(0, tag6B.Write6B(_Key, 1, TID1, 10, "0102"));
		assertEquals("0|", RFID_Option.Write6B(_Key, "1|" + TID1 + "|a|0102"));
		// The lock state of address 3 reads 0 before Lock6B and 1 after.
		assertEquals("0|0", tag6B.GetLock6B_State(_Key, 1, TID1, 3));
		assertEquals(0, tag6B.Lock6B(_Key, 1, TID1, 3));
		assertEquals("0|1", tag6B.GetLock6B_State(_Key, 1, TID1, 3));
		assertEquals("0|1", RFID_Option.GetLock6B(_Key, "1|" + TID1 + "|3"));
		assertEquals("0|", RFID_Option.Lock6B(_Key, "1|" + TID2 + "|3"));
		assertEquals("0|1", RFIDReader.GetLock6B(_Key, "1|" + TID2 + "|3"));
		assertEquals("0|", RFIDReader.Lock6B(_Key, "1|" + TID2 + "|4"));
		assertEquals("0|", RFIDReader.Write6B(_Key, "1|" + TID2 + "|0|01"));
		assertEquals("0|", RFIDReader.Get6B(_Key, "1|0|2"));
		AwaitOver(5);
	}

	@Test
	public void TagsGB() throws Exception {
		TagGB tagGB = new TagGB();
		assertEquals(0, tagGB.GetGB(_Key, 3, eReadType.Single));
		AwaitOver(1);
		assertEquals(EPC1, _Log._Tags.get(0)._EPC);
		assertEquals(3, _Log._Tags.get(0)._ANT_NUM);
		// Empty data is refused with -1; spaces are dropped before the data is sent, as the
		// ReaderStandIn's stored EPC shows.
		assertEquals(-1, tagGB.WriteGB(_Key, 1, ""));
		assertEquals(0, tagGB.WriteGB(_Key, 1, "AB CD"));
		assertEquals("spaces are no data", "ABCD", _Reader._Tags.get(0)._EPC);
		assertEquals(0, tagGB.WriteGB(_Key, 1, "ABCDEF0123"));
		assertEquals(0, tagGB.LockGB(_Key, 1, eLockAreaGB.User, eLockTypeGB.ReadOnly));
		assertEquals(0, tagGB.DestroyGB(_Key, 1, "00000000"));
		_Log._Tags.clear();
		assertEquals("0|", RFIDReader.GetGB(_Key, "1|0"));
		AwaitOver(2);
		assertEquals(1, _Log._Tags.size());
		assertEquals(EPC2, _Log._Tags.get(0)._EPC);
		assertEquals("0|", RFIDReader.WriteGB(_Key, "1|1|0001|1800ABCDEF0123"));
		assertEquals("0|", new RFIDReader().LockGB(_Key, "1|3|1"));
		assertEquals("0|", new RFIDReader().DestroyGB(_Key, "1|00000000"));
		assertEquals("0|", RFID_Option.WriteGB(_Key, "1|1|0001|1800ABCDEF0123"));
		assertEquals("0|", RFID_Option.LockGB(_Key, "1|3|1"));
		// Both tags were destroyed earlier in this test, so this destroy gets code 1.
		assertEquals("1|", RFID_Option.DestroyGB(_Key, "1|00000000"));
		assertEquals("0|", RFID_Option.GetGB(_Key, "1|0"));
	}

	@Test
	public void ParserSkipsGarbageAndBadCrc() throws Exception {
		// A tag upload built by the ReaderStandIn; the false flag gives _IsContinue 0 and no
		// acknowledgement.
		byte[] good = _Reader.Frame("0010", 0x00, true, ReaderStandIn.Hex("0002ABCD" + "0800" + "01"));
		byte[] bad = good.clone();
		// Flipping one bit of the last byte spoils the copy's CRC, so the parser must drop it.
		bad[bad.length - 1] ^= 1;
		// Three garbage bytes, then the bad frame, then the good one, all sent in a single write.
		byte[] all = new byte[3 + bad.length + good.length];
		all[0] = 0x55;
		all[1] = (byte) 0xAA;
		all[2] = (byte) 0xAA;
		System.arraycopy(bad, 0, all, 3, bad.length);
		System.arraycopy(good, 0, all, 3 + bad.length, good.length);
		_Reader.SendRaw(all);
		Recorder.Await("good tag", () -> _Log._Tags.size() == 1, 3000);
		assertEquals("ABCD", _Log._Tags.get(0)._EPC);
		assertEquals(0, _Log._Tags.get(0)._IsContinue);
		assertTrue(_Reader._AckedSerials.isEmpty());

		// a frame without data is 7 bytes long; a frame's last byte may come on its own
		_Reader.Upload("0010", 0x01, new byte[0]);
		Recorder.Await("read over without data", () -> _Log.Has("over"), 2000);
		// Sends all but the last byte first; 400 ms later the missing byte completes the frame,
		// and the tag count must rise to 2.
		_Reader.SendRaw(java.util.Arrays.copyOf(good, good.length - 1));
		Thread.sleep(400);
		_Reader.SendRaw(new byte[] { good[good.length - 1] });
		Recorder.Await("tag from its last byte", () -> _Log._Tags.size() == 2, 2000);
	}
}
