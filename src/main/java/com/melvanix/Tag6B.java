package com.melvanix;

/**
 * Each method joins its arguments into a '|'-separated parameter string. It returns -1 (or "-1")
 * if anything throws.
 */
public class Tag6B
{

    /// <summary>
    /// 获取6B标签.
    /// </summary>
    /// <param name="ConnID">连接号</param>
    /// <param name="antNum">天线编号</param>
    /// <param name="readType">读标签模式eReadType</param>
    /// <param name="readerContent">读标签内容,1:用户区,2:TID区</param>
    /// <returns>返回执行结果</returns>
    public int Get6B(String ConnID, int antNum, int readType, int readerContent)
    {
        int rt = -1;
        try
        {
            // Fields are antenna|read mode|content area.
            String readParam = antNum + "|" + readType + "|" + readerContent;

            String rtStr = RFIDReader.Get6B(ConnID, readParam);
            rt = RFIDReader.GetReturnData(rtStr);
        }
        catch (Exception ex)
        {
        }
        return rt;
    }

    /// <summary>
    /// 详细参数获取6B标签.
    /// </summary>
    /// <param name="ConnID">连接号</param>
    /// <param name="antNum">天线编号</param>
    /// <param name="readType">读标签模式eReadType</param>
    /// <param name="readerContent">读标签内容,1:用户区,2:TID区</param>
    /// <param name="readStart">读起始位置</param>
    /// <param name="readLen">读长度</param>
    /// <returns></returns>
    public int Get6B_UserData(String ConnID, int antNum, int readType, int readerContent, int readStart, int readLen)
    {
        int rt = -1;
        try
        {
            String readParam = antNum + "|" + readType + "|" + readerContent + "|";

            // Start and length are cut to their low 8 bits and written as two hex digits each.
            // Start 5 and length 16 give "0510". Start 200 gives "c8".
            readParam += "1," + String.format("%02x", (byte)readStart) + String.format("%02x", (byte)readLen);

            String rtStr = RFIDReader.Get6B(ConnID, readParam);
            rt = RFIDReader.GetReturnData(rtStr);
        }
        catch (Exception ex)
        {
        }
        return rt;
    }

    /// <summary>
    /// 详细参数获取6B标签 按TID掩码读取6B用户区标签.
    /// </summary>
    /// <param name="ConnID">连接号</param>
    /// <param name="antNum">天线编号</param>
    /// <param name="readType">读标签模式eReadType</param>
    /// <param name="readerContent">读标签内容,1:用户区,2:TID区</param>
    /// <param name="readStart">读起始位置</param>
    /// <param name="readLen">读长度</param>
    /// <param name="sMatchData">TID掩码</param>
    /// <returns></returns>
    public int Get6B_UserData_MatchTID(String ConnID, int antNum, int readType, int readerContent, int readStart, int readLen, String sMatchData)
    {
        int rt = -1;
        try
        {
            String readParam = antNum + "|" + readType + "|" + readerContent + "|";
            // '&' separates the read-range field ("1,...") from the TID match field ("2,...").
            readParam += "1," + String.format("%02x", (byte)readStart) + String.format("%02x", (byte)readLen) + "&";
            readParam += "2," + sMatchData;

            String rtStr = RFIDReader.Get6B(ConnID, readParam);
            rt = RFIDReader.GetReturnData(rtStr);
        }
        catch (Exception ex)
        {
        }
        return rt;
    }

    /// <summary>
    /// 写入6B标签.
    /// </summary>
    /// <param name="ConnID">连接号</param>
    /// <param name="antNum">天线编号</param>
    /// <param name="sTID">TID</param>
    /// <param name="startIndex">写起始位置</param>
    /// <param name="sWriteData">写入数据</param>
    /// <returns></returns>
    public int Write6B(String ConnID, int antNum, String sTID, int startIndex, String sWriteData)
    {
        int rt = -1;
        try
        {
            // The start index is likewise unpadded hex of its low 8 bits. For example, 10 gives
            // "a".
            String readParam = antNum + "|" + sTID + "|" + String.format("%x", (byte)startIndex) + "|";

            readParam += sWriteData;

            String rtStr = RFIDReader.Write6B(ConnID, readParam);
            rt = RFIDReader.GetReturnData(rtStr);
        }
        catch (Exception ex)
        {
        }
        return rt;
    }

    /// <summary>
    /// 锁定6B标签.
    /// </summary>
    /// <param name="ConnID">连接号</param>
    /// <param name="antNum">天线编号</param>
    /// <param name="sTID">TID</param>
    /// <param name="lockIndex">锁定位置</param>
    /// <returns></returns>
    public int Lock6B(String ConnID, int antNum, String sTID, int lockIndex)
    {
        int rt = -1;
        try
        {
            String readParam = antNum + "|" + sTID + "|" + lockIndex;

            String rtStr = RFIDReader.Lock6B(ConnID, readParam);
            rt = RFIDReader.GetReturnData(rtStr);
        }
        catch (Exception ex)
        {
        }
        return rt;
    }

    /// <summary>
    /// 获取锁定6B标签锁定状态.
    /// </summary>
    /// <param name="ConnID">连接号</param>
    /// <param name="antNum">天线编号</param>
    /// <param name="sTID">TID</param>
    /// <param name="lockIndex">锁定位置</param>
    /// <returns></returns>
    public String GetLock6B_State(String ConnID, int antNum, String sTID, int lockIndex)
    {
        // Returns the raw reply string unparsed, or "-1" if an exception occurs.
        String rt = "-1";
        try
        {
            String readParam = antNum + "|" + sTID + "|" + lockIndex;

            String rtStr = RFIDReader.GetLock6B(ConnID, readParam);
            rt = rtStr;
        }
        catch (Exception ex)
        {
        }
        return rt;
    }
}
