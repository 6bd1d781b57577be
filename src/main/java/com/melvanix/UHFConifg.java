/*
 * Wraps reader configuration calls to RFIDReader for a connection id: each method builds a
 * parameter string, passes it to the matching RFIDReader call, and converts the returned string
 * with RFIDReader.GetReturnData. Any exception is swallowed and reported as -1, the starting value
 * of every result.
 */
package com.melvanix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UHFConifg
{
	/**
	 * 读写器停止操作
	 * @param connID
	 * @return
	 */
	public int Stop(String connID)
	{
		int rt = -1;
		try
		{
			String strRT = RFIDReader.Stop(connID);
			rt = RFIDReader.GetReturnData(strRT);
		}
		catch(Exception e)
		{
		}
		
		return rt;
	}
	
	/**
	 * 读写器恢复出厂设置
	 * @param connID
	 * @return
	 */
	public int SetReaderRestoreFactory(String connID)
	{
		int rt = -1;
		try
		{
			// Restoring factory defaults is requested through SetRF with a fixed argument string.
			String strRT = RFIDReader.SetRF(connID, "0X5AA5A55A");
			rt = RFIDReader.GetReturnData(strRT);
		}
		catch(Exception e)
		{
		}
		
		return rt;
	}
	
	/**
	 * 读写器网络设置
	 * @param connID 
	 * @param IP   0.0.0.0  0-255
	 * @param mask 掩码 0.0.0.0 0-255
	 * @param gateway 默认网关 0.0.0.0  0-255
	 * @return
	 */
	public int SetReaderNetworkPortParam(String connID,String IP,String mask,String gateway)
	{
		int rt = -1;
		try
		{
			// The three values are sent as one string in IP|mask|gateway order, joined by '|' with
			// no validation here.
			String strRT = RFIDReader.SetReaderNetworkPortParam(connID, IP + "|" + mask + "|" + gateway);
			rt = RFIDReader.GetReturnData(strRT);
		}
		catch(Exception e)
		{
			
		}
		return rt;
	}
	
	/**
	 * 设置EPC基带参数
	 * @param connID
	 * @param basebandMode
	 * @param qValue
	 * @param session
	 * @param searchType
	 * @return
	 */
	public int SetEPCBaseBandParam(String connID, int basebandMode, int qValue, int session, int searchType)
	{
		int rt = -1;
		try
		{
			// Numbered key,value pairs joined by '&': basebandMode 0, qValue 4, session 1 and
			// searchType 2 give "1,0&2,4&3,1&4,2".
			String strParam = "1," + basebandMode + "&2," + qValue + "&3," + session  + "&4," + searchType ;
			String strRT = RFIDReader.SetBaseBand(connID, strParam);
			rt = RFIDReader.GetReturnData(strRT);
		}
		catch(Exception e)
		{
		}
		return rt;
	}
	
	/**
	 * 设置天线输出功率
	 * @param connID
	 * @param dicPower 天线及功率
	 * @return
	 */
	public int SetANTPowerParam(String connID,HashMap<Integer, Integer> dicPower)
	{
		int rt = -1;
		try
		{
			String strParam = "";
			// Each entry becomes antenna,power and entries are joined by '&' in the HashMap's
			// iteration order, so {1:30, 2:25} can give "1,30&2,25"; an empty map sends an empty
			// string, and a null map ends in -1 through the catch.
			Iterator<Map.Entry<Integer, Integer>> iter = dicPower.entrySet().iterator();
			while (iter.hasNext()) {
		        Map.Entry<Integer, Integer> entry = iter.next();
		        strParam += entry.getKey() + "," + entry.getValue() ;
		        if(iter.hasNext())
		        {
		        	strParam += "&";
		        }
			}
			String strRT = RFIDReader.SetPower(connID, strParam);
			rt = RFIDReader.GetReturnData(strRT);
		}
		catch(Exception e)
		{
		}
		return rt;
	}
	
	/**
	 * 设置标签上报模式
	 * @param connID
	 * @param repeatTimeFilter  重复帧过滤
	 * @param RSSIFilter        RSSI 门限过滤
	 * @return
	 */
	public int SetTagUpdateParam(String connID,int repeatTimeFilter, int RSSIFilter)
	{
		int rt = -1;
		try
		{
			// For example, repeatTimeFilter 10 and RSSIFilter 50 give "1,10&2,50".
			String strParam = "1," + repeatTimeFilter + "&2," + RSSIFilter;
			String strRT = RFIDReader.SetTagUpdateParam(connID, strParam);
			rt = RFIDReader.GetReturnData(strRT);
		}
		catch(Exception e)
		{
			
		}
		return rt;
	}
	
	/**
	 * 设置读写器GPO
	 * @param connID
	 * @param dicState GPO 及高低电平
	 * @return
	 */
	public int SetReaderGPOState(String connID,HashMap<Integer, Integer> dicState)
	{
		int rt = -1;
		try
		{
			String strParam = "";
			// Built like the antenna power string, one port,level pair per entry joined by '&'.
			Iterator<Map.Entry<Integer, Integer>> iter = dicState.entrySet().iterator();
			while (iter.hasNext()) {
		        Map.Entry<Integer, Integer> entry = iter.next();
		        strParam += entry.getKey() + "," + entry.getValue() ;
		        if(iter.hasNext())
		        {
		        	strParam += "&";
		        }
			}
			String strRT = RFIDReader.SetReaderGPOState(connID, strParam);
			rt = RFIDReader.GetReturnData(strRT);
		}
		catch(Exception e)
		{
			
		}
		return rt;
	}
}
