/*
 * Sets reader parameters through RFIDReader, RFID_Option and UHFConifg and reads each back from
 * the ReaderStandIn. It also covers RF test and handheld commands, parameter rejection, the reply
 * timeout, and text helpers that build frames or parse results. String results take a "code|data"
 * form in which "0|" means success, while UHFConifg and GetReturnData give the code as an int.
 * Settings persist in the reader between calls within one test, so each read-back depends on the
 * order of the set calls.
 */
package com.melvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;

import org.junit.Test;

public class SettingsTest extends ReaderTestBase {

	@Test
	public void ReaderSettingsReadBack() throws Exception {
		// The initial power is what the ReaderStandIn starts with; setting two antennas replaces
		// it.
		assertEquals("0|1,30", RFIDReader.GetPower(_Key));
		assertEquals("0|", RFIDReader.SetPower(_Key, "1,20&2,25"));
		assertEquals("0|1,20&2,25", RFIDReader.GetPower(_Key));
		assertEquals("0|", RFIDReader.SetBaseBand(_Key, "1,2&2,5"));
		assertEquals("0|1,2&2,5", RFIDReader.GetBaseBand(_Key));
		assertEquals("0|", RFIDReader.SetFrequency(_Key, "0103050A"));
		assertEquals("0|0103050A", RFIDReader.GetFrequency(_Key));
		assertEquals("0|", RFIDReader.SetTagUpdateParam(_Key, "1,300&2,60"));
		assertEquals("0|1,300&2,60", RFID_Option.GetTagUpdateParam(_Key));
		assertEquals("0|", RFIDReader.SetReaderGPOState(_Key, "1,1&2,0"));
		assertEquals("0|", RFIDReader.SetReaderNetworkPortParam(_Key, "127.0.0.2|255.0.0.0|127.0.0.1"));
		assertEquals("0|", RFIDReader.SetRF(_Key, "0X5AA5A55A"));
		assertEquals("0|0|33|4", RFIDReader.GetReaderProperty(_Key));
		assertEquals("0|3", RFIDReader.QtTagOption(_Key, "0|3"));
		assertEquals("0|3", RFIDReader.QtTagOption(_Key, "1|0"));

		UHFConifg config = new UHFConifg();
		LinkedHashMap<Integer, Integer> values = new LinkedHashMap<>();
		values.put(1, 33);
		values.put(4, 10);
		// The map's insertion order, antenna 1 then 4, is the order the read-back reports.
		assertEquals(0, config.SetANTPowerParam(_Key, values));
		assertEquals("0|1,33&4,10", RFID_Option.GetANTPowerParam(_Key));
		// The four int arguments come back as pairs numbered 1 to 4.
		assertEquals(0, config.SetEPCBaseBandParam(_Key, 1, 4, 0, 2));
		assertEquals("0|1,1&2,4&3,0&4,2", RFID_Option.GetEPCBaseBandParam(_Key));
		assertEquals(0, config.SetTagUpdateParam(_Key, 10, 0));
		assertEquals("0|1,10&2,0", RFID_Option.GetTagUpdateParam(_Key));
		assertEquals(0, config.SetReaderGPOState(_Key, values));
		assertEquals(0, config.SetReaderNetworkPortParam(_Key, "127.0.0.2", "255.0.0.0", "127.0.0.1"));
		// An address octet of 256 fails, giving -1 instead of 0.
		assertEquals(-1, config.SetReaderNetworkPortParam(_Key, "127.0.0.256", "255.0.0.0", "127.0.0.1"));
		assertEquals(0, config.SetReaderRestoreFactory(_Key));
	}

	@Test
	public void OptionSettingsReadBack() throws Exception {
		assertEquals("0|", RFID_Option.SetReaderPower(_Key, "2,15"));
		assertEquals("0|2,15", RFID_Option.GetReaderPower(_Key));
		assertEquals("0|", RFID_Option.SetANTPowerParam(_Key, "3,12"));
		// Antenna power set through RFID_Option is read back by RFIDReader.GetPower, so both reach
		// the same reader setting.
		assertEquals("0|3,12", RFIDReader.GetPower(_Key));
		assertEquals("0|", RFID_Option.SetReaderRF(_Key, "00020102"));
		assertEquals("0|00020102", RFID_Option.GetReaderRF(_Key));
		assertEquals("0|", RFID_Option.SetEPCBaseBandParam(_Key, "3,1"));
		assertEquals("0|3,1", RFID_Option.GetEPCBaseBandParam(_Key));
		assertEquals("0|", RFID_Option.SetReaderWorkFrequency(_Key, "3"));
		assertEquals("0|3", RFID_Option.GetReaderWorkFrequency(_Key));
		assertEquals("0|", RFID_Option.SetReaderANT(_Key, "5"));
		assertEquals("0|5", RFID_Option.GetReaderANT(_Key));
		assertEquals("0|", RFID_Option.SetTagUpdateParam(_Key, "1,65535"));
		assertEquals("0|1,65535", RFID_Option.GetTagUpdateParam(_Key));
		assertEquals("0|", RFID_Option.SetReaderAutoSleepParam(_Key, "1|500"));
		assertEquals("0|1|500", RFID_Option.GetReaderAutoSleepParam(_Key));
		assertEquals("0|0|33|4", RFID_Option.GetReaderProperty(_Key));
		assertEquals("0|", new RFID_Option().G2V2UntraceableOption(_Key, "0102"));
	}

	@Test
	public void RfTestAndHandheldCommands() throws Exception {
		// Set_0101_00 gives no success text; a 300 ms pause follows before the next query.
		assertEquals("Failed to get!", RFIDReader.Set_0101_00(_Key, (byte) 1, (byte) 2));
		Thread.sleep(300);
		assertEquals("0|25", RFIDReader.Get_0101_05(_Key));
		assertEquals("0|", RFID_Option.SendCarrier(_Key, "1|2"));
		assertEquals("0|", RFID_Option.Set_0101_01(_Key, "5|127"));
		assertEquals("0|5|127", RFID_Option.Get_0101_02(_Key));
		assertEquals("0|", RFID_Option.Set_0101_03(_Key, "1|200|255|300"));
		// 300 does not fit a byte: 300 - 256 = 44 comes back in the last field.
		assertEquals("0|1|200|255|44", RFID_Option.Get_0101_04(_Key, "0|0"));
		assertEquals("0|25", RFID_Option.Get_0101_05(_Key));
		assertEquals("0|", RFID_Option.Set_0101_06(_Key, "-1|2"));
		// Likewise -1 stored as a byte reads back as 255.
		assertEquals("0|255|2", RFID_Option.Get_0101_07(_Key));

		assertEquals("0|20261217", RFIDReader.GetSerialNum(_Key));
		assertEquals("0|85", RFIDReader.GetBluetoothDeviceSOC(_Key));
		assertEquals("0|", RFIDReader.StartBluetoothDeviceScan(_Key));
		assertEquals("0|", RFIDReader.SetBeep(_Key, 1));
	}

	@Test
	public void RejectedParametersAndMissingReply() throws Exception {
		// Rejected forms: non-numeric power, power above 255, too few or too many auto-sleep
		// fields, a missing value, a first field of 200, and an unknown key.
		assertEquals("Parameters error！", RFID_Option.SetReaderPower(_Key, "1,abc"));
		assertEquals("Parameters error！", RFID_Option.SetReaderPower(_Key, "1,256"));
		assertEquals("Parameters error！", RFID_Option.SetReaderAutoSleepParam(_Key, "1"));
		assertEquals("Parameters error！", RFID_Option.SetReaderAutoSleepParam(_Key, "1|2|3"));
		assertEquals("Parameters error！", RFID_Option.Set_0101_01(_Key, "5|"));
		assertEquals("Parameters error！", RFID_Option.Set_0101_01(_Key, "200|1"));
		assertEquals("Parameters error！", RFID_Option.GetReaderPower("no such key"));
		// A beep value of 300 is expected to fail rather than be reported as a parameter error.
		assertEquals("Failed to get!", RFIDReader.SetBeep(_Key, 300));

		// From here the reader stays silent, so every request waits for its timeout.
		_Reader._Silent = true;
		long start = System.currentTimeMillis();
		assertEquals("Timeout！", RFID_Option.GetReaderPower(_Key));
		long waited = System.currentTimeMillis() - start;
		assertTrue("one 3 s wait, not three: " + waited, waited >= 2900 && waited < 6000);
		assertEquals("Failed to get!", RFIDReader.GetPower(_Key));
		// Stop returns an empty string when no reply comes.
		assertEquals("", RFIDReader.Stop(_Key));
	}

	@Test
	public void FrameTextVersionAndResult() {
		// These helpers only build frame text and send nothing, so an empty key works; a malformed
		// parameter such as "1" yields an empty string.
		assertEquals("021000020100", RFID_Option.GetEPC_Command("", "1|0"));
		assertEquals("0210000B0100010002051002000103", RFID_Option.GetEPC_Command("", "1|0|1,0510&2,03"));
		assertEquals("02400007010002010001" + "05", RFID_Option.Get6B_Command("", "1|0|2|1,5"));
		assertEquals("", RFID_Option.GetEPC_Command("", "1"));
		assertEquals("V2.10", RFIDReader.GetVER());
		// GetReturnData parses the part before the first '|' as the code; non-numeric text or null
		// gives -1.
		assertEquals(0, RFIDReader.GetReturnData("0|OK"));
		assertEquals(12, RFIDReader.GetReturnData("12|"));
		assertEquals(-1, RFIDReader.GetReturnData("x|1"));
		assertEquals(-1, RFIDReader.GetReturnData(null));
	}
}
