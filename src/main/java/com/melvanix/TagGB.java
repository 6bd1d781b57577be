/*
 * Builds pipe-separated parameter strings for GB tag read, write, lock and destroy operations.
 * Each method passes its string to the matching RFID_Option call and converts the reply to a code
 * with RFIDReader.GetReturnData. Each method returns -1 when an exception occurs; WriteGB also
 * returns -1 when it is given no data.
 */
package com.melvanix;

import com.melvanix.Enumeration.eLockAreaGB;
import com.melvanix.Enumeration.eLockTypeGB;
import com.melvanix.Enumeration.eReadType;
import com.melvanix.Helper.Helper_String;

public class TagGB
{

    /**
     * 获取国标标签
     * @param connID
     * @param antNo
     * @param readType
     * @return
     * @throws InterruptedException
     */
    public int GetGB(String connID, int antNo, eReadType readType) throws InterruptedException {
        // The catch takes every Exception, InterruptedException included, so the declared throw
        // never escapes and failures come back as -1.
        int rt = -1;
        try
        {
            String readParam = antNo + "|" + readType.GetNum();

            String rtStr = RFID_Option.GetGB(connID, readParam);

            rt = RFIDReader.GetReturnData(rtStr);
        }
        catch (Exception ex)
        {
        }
        return rt;
    }

    public int WriteGB(String  connID, int antNo, String sWriteData) throws InterruptedException {

        int rt = -1;
        try
        {
            // Spaces between hex groups are not data. Empty data sends nothing and returns -1.
            sWriteData = sWriteData.replace(" ", "");
            if (sWriteData.length() > 0)
            {
                String param = "";
                param += antNo + "|";
                param += "1|";
                param += "0001|";

                //PC长度
                int iLen = 0;

                // Rounds the hex character count up to whole 4-character words. For example,
                // "12345" (5 characters) gives iLen 2.
                if (sWriteData.length() % 4 == 0)
                {
                    iLen = sWriteData.length() / 4;
                }
                else
                {
                    iLen = sWriteData.length() / 4 + 1;
                }

                // Puts the word count in the bits from 11 upward. For iLen 2, 2 << 11 = 0x1000,
                // padded to "1000". Counts up to 31 fit in four hex digits.
                int i_PC = iLen << 11;
                String s_PC = Helper_String.PadLeft(Integer.toHexString(i_PC), 4, '0');
                // Pads the PC plus data on the right with zeros to (iLen + 1) * 4 characters. For
                // "12345" this gives "1000" + "12345" + "000" = "100012345000".
                String s_EPC = Helper_String.PadRight(s_PC + sWriteData, (iLen + 1) * 4, '0');

                param += s_EPC;

                String rtStr = RFID_Option.WriteGB(connID, param);
                rt = RFIDReader.GetReturnData(rtStr);
            }
        }
        catch (Exception ex)
        {
        }
        return rt;
    }


    public int LockGB(String  connID, int antNo, eLockAreaGB eLockAreaGB, eLockTypeGB eLockTypeGB) throws InterruptedException {
        int rt = -1;
        try
        {
            String param = "";
            // Area and type are sent as their enum numbers.
            param += antNo + "|" + eLockAreaGB.GetNum() + "|" + eLockTypeGB.GetNum();

            String rtStr = RFID_Option.LockGB(connID, param);
            rt = RFIDReader.GetReturnData(rtStr);
        }
        catch (Exception ex)
        {
        }
        return rt;
    }


    public int DestroyGB(String  connID, int antNo, String destroyPassword) throws InterruptedException {
        int rt = -1;
        try
        {
            String param = "";
            // The password is passed through unchanged.
            param += antNo + "|" + destroyPassword;

            String rtStr = RFID_Option.DestroyGB(connID, param);
            rt = RFIDReader.GetReturnData(rtStr);
        }
        catch (Exception ex)
        {
        }
        return rt;
    }

}
