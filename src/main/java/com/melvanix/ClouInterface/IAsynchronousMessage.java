package com.melvanix.ClouInterface;

import com.melvanix.Protocol.Tag_Model;

/**
 * The connection's frame-processing thread calls OutPutTags, OutPutTagsOver, GPIControlMsg and
 * OutPutScanData. A slow implementation delays every frame that comes after it.
 */
public interface IAsynchronousMessage {
	/** 调试信息日志记录。
	* @param msg 日志
	*/
   public void WriteDebugMsg(String msg);
   /** 普通信息记录。
	* @param msg 日志
	*/
   public void WriteLog(String msg);
   /** 端口连接通知
	* @param portName COM名称
	*/
   public void PortConnecting(String portName);
   /** 端口断开连接通知
	* @param portName COM名称
	*/
   public void PortClosing(String portName);
   /** 实时盘点数据上传
   	* @param tag 标签
   	*/
   public void OutPutTags(Tag_Model tag);
   /** 盘点停止命令通知
	*/
   public void OutPutTagsOver();
   /** GPI信号变化通知
	* @param portNum GPI 端口
	* @param portStasus 端口状态
	* @param GPI_Event 0为开始，1为结束
	*/
   public void GPIControlMsg(int portNum,int portStasus,int GPI_Event);
   /** 扫码数据上传
	* @param data
	*/
   public void OutPutScanData(byte[] data);
}
