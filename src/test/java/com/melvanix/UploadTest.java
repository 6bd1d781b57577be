/*
 * Checks that frames the reader sends on its own (GPI changes, scan data and heartbeats) reach the
 * Recorder callbacks. It also checks that SendCustomCommand returns the reply data. UpdateSoft
 * must transfer a firmware file to the ReaderStandIn, and must fail for a refused block, an empty
 * file or a missing path.
 */
package com.melvanix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import stubs.ReaderStandIn;

/** Reader-initiated uploads, the custom command and the firmware upgrade */
public class UploadTest extends ReaderTestBase {

	@Test
	public void UploadsReachTheirCallbacks() throws Exception {
		_Reader.Upload("0001", 0x00, ReaderStandIn.Hex("0201"));
		_Reader.Upload("0001", 0x01, ReaderStandIn.Hex("0200"));
		_Reader.Upload("0001", 0x54, ReaderStandIn.Hex("313233"));
		// The heartbeat's four data bytes equal 12345, the value the host must answer back.
		_Reader.Upload("0001", 0x12, ReaderStandIn.Hex("00003039"));
		Recorder.Await("GPI and scan", () -> _Log.Has("gpi 2 1 0") && _Log.Has("gpi 2 0 1") && _Log.Has("scan 313233"), 3000);
		Recorder.Await("heartbeat answered", () -> _Reader._Heartbeats.contains(12345), 3000);
	}

	@Test
	public void CustomCommandReturnsReply() throws Exception {
		assertEquals("0|002104", RFIDReader.SendCustomCommand(_Key, "02000000"));
		// Spaces in the hex text are ignored; invalid hex yields an empty string.
		assertEquals("0|011E", RFIDReader.SendCustomCommand(_Key, "0202 0000"));
		assertEquals("", RFIDReader.SendCustomCommand(_Key, "02XY0000"));
	}

	@Test
	public void FirmwareUpgrade() throws Exception {
		File file = Files.createTempFile("fw", ".bin").toFile();
		// 600 bytes of varied content, so a misplaced block would show in the comparison; this
		// transfer takes five frames.
		byte[] content = new byte[600];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (i * 7);
		}
		Files.write(file.toPath(), content);
		assertTrue(RFIDReader.UpdateSoft(_Key, file.getPath()));
		assertArrayEquals(content, _Reader._Firmware);
		assertEquals(5, _Reader._UpgradeFrames);

		_Reader._RefuseBlock = 1;
		_Reader._Firmware = null;
		// With block 1 refused the upgrade fails, and the ReaderStandIn assembles no firmware.
		assertFalse(RFIDReader.UpdateSoft(_Key, file.getPath()));
		assertEquals(null, _Reader._Firmware);

		Files.write(file.toPath(), new byte[0]);
		assertFalse(RFIDReader.UpdateSoft(_Key, file.getPath()));
		assertFalse(RFIDReader.UpdateSoft(_Key, file.getPath() + ".missing"));
		// The three failing runs add three frames in total to the first run's five.
		assertEquals(5 + 3, _Reader._UpgradeFrames);
	}
}
