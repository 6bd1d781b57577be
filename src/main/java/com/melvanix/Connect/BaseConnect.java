/*
 * Holds the state that reader connections share and turns the raw byte stream into protocol
 * frames. A subclass's receive thread appends bytes to receiveBufferManager and notifies
 * _LockReceiveBuffer; the processing thread started by StartProcess cuts frames out of that buffer
 * and checks their CRC. It either hands replies to WaitResponse through lastProcessFrame or passes
 * unsolicited uploads to ProcessUploadMsg, which reports tags, inventory end, GPI changes and scan
 * data to myLog and answers some uploads with frames of its own. A separate queue, filled by
 * AddCallBack and drained by cbThread, dispatches callback models through CallBack.
 */
package com.melvanix.Connect;

import com.melvanix.ClouInterface.IAsynchronousMessage;
import com.melvanix.Enumeration.CallBackEnum;
import com.melvanix.Helper.Helper_Protocol;
import com.melvanix.Helper.Helper_String;
import com.melvanix.Helper.MyLog;
import com.melvanix.Models.CallBackModel;
import com.melvanix.Protocol.BaseFrame;
import com.melvanix.Protocol.Frame_0001_12;
import com.melvanix.Protocol.Frame_0001_1D;
import com.melvanix.Protocol.Tag_Model;
import com.melvanix.RingBufferManager;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseConnect {
	public final int MAX_BUFFER_LEN = 1024 * 1024;/** 最大接收缓存区长度 */
	/**
	 * Capacity is MAX_BUFFER_LEN, the limit that receivers wait on before writing.
	 */
	public RingBufferManager receiveBufferManager = new RingBufferManager(MAX_BUFFER_LEN);/** 接收内存管理器 */
	ExecutorService ThreadPool=Executors.newCachedThreadPool();/** 线程池  */
	
	/**
	 * Scratch array that a subclass's receive loop reads each socket chunk into before copying it
	 * to the ring buffer, so one read moves at most 1024 bytes.
	 */
	public byte[] receiveBuffer = new byte[1024];/** 接收缓存区 */
	public long ProcessCount=0;/** 接收到的消息条数 */
	public Object _LockReceiveBuffer = new Object();/** 接收缓存区对象锁 */
	/**
	 * Handed from the processing thread to WaitResponse under _LockLastProcessFrame;
	 * DropStaleReply clears it before a send.
	 */
	public BaseFrame lastProcessFrame=null;/**最后接收到的消息 */
	public Object _LockLastProcessFrame=new Object();
	/**
	 * Shared run flag: the processing loop and cbThread stop once it is false, and subclass
	 * receive loops check it too.
	 */
	protected boolean _IsStartReceive = true;/** 是否正在接收 */
	public IAsynchronousMessage myLog =null;/** 日志输出 */
	/**
	 * Reset when the processing thread starts and whenever a heartbeat reply 0x0001.12 arrives.
	 */
	public long _LastHeartTime = System.currentTimeMillis();/** 最后一次心跳时间 */
	public String _ConnectName="";/**连接标识 */
	public int _ConnectType = -1;
	boolean _IsReConnect=true;/**是否断开重连*/
	private boolean _NetByteOrder = true;/** 网络字节序 */
	public boolean _Is485=false;/** 是否为485标记 */
	public Byte __485Mac = 0;/** 485标记的MAC地址 */
	private Object _Tag = null;
	
	public abstract Boolean IsConnected();/** 是否已经连接 */
	public abstract Boolean OpenConnect();/** 打开连接 */
	public abstract void CloseConnect();/** 关闭连接 */
	public abstract boolean SendSingleFrame(BaseFrame bf);/** 发送消息 */
	public abstract void StartReceive();/** 开启消息接收 */
	
	public Object CallBackQueueLock=new Object();
	/**
	 * Filled by AddCallBack and drained by cbThread, both under CallBackQueueLock.
	 */
	public Queue<Object> CallBackQueue=  new LinkedList<Object>();
	
	public Object LastProcessFrameLock = new Object();
	/**
	 * Separate from lastProcessFrame: only the CommandRec case of CallBack sets it, under
	 * LastProcessFrameLock, and WaitResponse never reads it.
	 */
	public BaseFrame LastProcessFrame = null;

	public void StartProcess()
    {
		prcThread = new Thread(prcRunnable);
		prcThread.start();
    }
    /**
     * Each StartProcess runs this on a new thread, so a connection can be opened again after it
     * was closed.
     */
    Thread prcThread = null;
    Runnable prcRunnable = new Runnable() {
        @Override
        public void run() {

        _LastHeartTime = System.currentTimeMillis();
        Thread.currentThread().setName("BaseConnect: StartProcess(" +  _ConnectName + ")");

        MyLog.P("Debug","---处理线程已经启动---");
        int ffCount = 0;
        while (_IsStartReceive)
        {
            byte[] freame_byte=null;
            synchronized (_LockReceiveBuffer)
            {
                int dataLen = 0;
                try
                {
                    // Nothing is parsed until 7 bytes, the shortest frame, are buffered. The wait
                    // has no timeout and relies on the receiver's notify.
                    if (receiveBufferManager.getDataCount() < 7)
                    {
                        _LockReceiveBuffer.wait();
                        continue;
                    }

                    // A frame must begin with 0xAA; any other byte is discarded one at a time
                    // until the buffer lines up on one.
                    if ((receiveBufferManager.Index(0) & 0xff) != 0xaa)
                    {
                        receiveBufferManager.Clear(1);
                        continue;
                    }

                    // The header before the data is 5 bytes, or 6 when a 485 address byte is
                    // present, and its last two bytes hold the data length.
                    int lenIndex = 5;
                    if(_Is485)
                    {
                        lenIndex++;
                    }
                    byte[] len_byte = new byte[lenIndex];
                    // Only the header is copied out; the bytes stay buffered until the Clear below
                    // removes the whole frame, so a rejected length drops just the leading byte.
                    receiveBufferManager.ReadBuffer(len_byte, 0, len_byte.length);

                    dataLen = Helper_Protocol.U16BytesToInt(len_byte, lenIndex - 2);
    				// A length outside 0 to 1024 is taken as a false start: one byte is dropped
    				// and the search for 0xAA resumes.
    				if (dataLen < 0 || dataLen > 1024)
                    {
                        receiveBufferManager.Clear(1);
                        MyLog.P("Debug", "数据长度错误！" );
                        continue;
                    }

                    // Header, data and a 2-byte CRC: with 4 data bytes and no 485 address,
                    // frameLen is 4 + 5 + 2 = 11.
                    int frameLen = dataLen + lenIndex + 2;

                    if (receiveBufferManager.getDataCount() < frameLen)
                    {
                        // An incomplete frame is left in place and parsed again from its header
                        // after the next notify.
                        _LockReceiveBuffer.wait();
                        continue;
                    }

                    freame_byte = new byte[frameLen];

                    receiveBufferManager.ReadBuffer(freame_byte, 0, freame_byte.length);

                    receiveBufferManager.Clear(freame_byte.length);
                }
                catch (Exception ex)
                {
                    MyLog.P("Debug", "处理接收到的数据异常：" + ex.getMessage());
                }

            }
            if (freame_byte != null)
            {
                BaseFrame bf = new BaseFrame(freame_byte);
                if (bf.CheckCRC())
                {
                    // On a 485 bus, frames from other addresses are skipped.
                    if (_Is485 &&  bf._Serial_Mac !=__485Mac)
                    {
                        continue;
                    }
                    if (bf._CW._CW_12.equals("0"))//判断是否为应答帧
                    {
                        if (bf._CW._CW_MID == 0x12 && bf._CW._CW_8_11.equals("0001"))//0x0001.12 
                        {
                            // Heartbeat replies only refresh _LastHeartTime and never reach
                            // WaitResponse.
                            _LastHeartTime = System.currentTimeMillis();
                            continue;
                        }
                        myLog.WriteDebugMsg("Receive：" + Helper_String.PrintHexString(bf.GetByteData(_Is485)));
                        // Only the newest reply is kept; notify wakes a WaitResponse caller
                        // blocked on this lock.
                        synchronized (_LockLastProcessFrame){
                            lastProcessFrame = bf;
                            _LockLastProcessFrame.notify();
                        }
                    }
                    else
                    {
                        try {
                            // An exception from an upload handler is printed and the loop goes on;
                            // ProcessCount still counts the frame.
                            ProcessUploadMsg(bf);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }//如果为上报帧，则调用ProcessUploadMsg来处理
                        ProcessCount++;
                    }
                }
            }
        }
        }
    };

    /// <summary>
    /// 调用ProcessUploadMsg来处理上报帧
    /// </summary>
    /// <param name="bf">数据帧</param>
    public void ProcessUploadMsg(BaseFrame bf) throws Exception
    {
        // Dispatch keys on the function code in _CW_8_11 and the message id _CW_MID; frames
        // matching no branch are ignored.
        if (bf._CW._CW_MID == 0 && bf._CW._CW_8_11.equals("0010"))//0x0010.00
        {
            // The second Tag_Model argument selects the tag layout: 0 here, 1 for 0x0010.20 and 2
            // for 0x0010.30.
            Tag_Model tag_6c = new Tag_Model(bf._Data, 0);
            MyLog.P("EPC","接收到：EPC：" + tag_6c._EPC);
            tag_6c._ReaderName = _ConnectName;
            // When the tag reports _IsContinue as 1, a 0x0001.1D frame carrying its serial number
            // is sent before the tag goes to myLog.
            if (tag_6c._IsContinue == 1)
            {
                Frame_0001_1D sendBF = new Frame_0001_1D(tag_6c._SerialNo);
                SendSingleFrame(sendBF);
            }
            myLog.OutPutTags(tag_6c);
        }
        else if (bf._CW._CW_MID == 0x20 && bf._CW._CW_8_11.equals("0010"))//0x0010.20
        {
            Tag_Model tag_6b = new Tag_Model(bf._Data, 1);
            if (tag_6b._IsContinue == 1)
            {
            	Frame_0001_1D sendBF=new Frame_0001_1D(tag_6b._SerialNo);
            	SendSingleFrame(sendBF);
            }
            tag_6b._ReaderName = _ConnectName;
            myLog.OutPutTags(tag_6b);
        }
        else if (bf._CW._CW_MID == 0x30 && bf._CW._CW_8_11.equals("0010"))//0x0010.30
        {
            Tag_Model tag_gb = new Tag_Model(bf._Data, 2);
            if (tag_gb._IsContinue == 1)
            {
            	Frame_0001_1D sendBF=new Frame_0001_1D(tag_gb._SerialNo);
            	SendSingleFrame(sendBF);
            }
            tag_gb._ReaderName = _ConnectName;
            myLog.OutPutTags(tag_gb);
        }
        else if (bf._CW._CW_MID == 0x01 && bf._CW._CW_8_11.equals("0010"))//0x0010.01
        {
            // Message ids 0x01, 0x21 and 0x31 each end the matching inventory and are all reported
            // as OutPutTagsOver.
            myLog.OutPutTagsOver();
        }
        else if (bf._CW._CW_MID == 0x21 && bf._CW._CW_8_11.equals("0010"))//0x0010.21
        {
            myLog.OutPutTagsOver();
        }
        else if (bf._CW._CW_MID == 0x31 && bf._CW._CW_8_11.equals("0010"))//0x0010.31
        {
            myLog.OutPutTagsOver();
        }
        else if (bf._CW._CW_MID == 0x12 && bf._CW._CW_8_11.equals("0001"))//0x0001.12 
        {
        	// The first 4 data bytes are the heartbeat number, echoed back in a Frame_0001_12;
        	// this send runs on the processing thread, so DropStaleReply keeps any pending reply.
        	byte[] tempByte = new byte[4];
            System.arraycopy(bf._Data, 0, tempByte, 0, 4);
            int iNo = Helper_String.ByteArrayToInt(tempByte);
            Frame_0001_12 sendBF=new Frame_0001_12(iNo);
            myLog.WriteDebugMsg("Rcv Heartbeats：" + Helper_String.ByteToString(bf._Data));
            SendSingleFrame(sendBF);     
            myLog.WriteDebugMsg("Send Heartbeats...");
        }
        else if (bf._CW._CW_MID == 0 && bf._CW._CW_8_11.equals("0001"))//0x0001.00 
        {
            myLog.WriteDebugMsg(bf._Data[0] + "-GPI Start");
            // Data byte 0 is the GPI port and byte 1 its state; the last argument is 0 for start
            // and 1 for end.
            myLog.GPIControlMsg(bf._Data[0], bf._Data[1], 0);
        }
        else if (bf._CW._CW_MID == 1 && bf._CW._CW_8_11.equals("0001"))//0x0001.01 
        {
            myLog.WriteDebugMsg(bf._Data[0] + "-GPI End");
            myLog.GPIControlMsg(bf._Data[0], bf._Data[1], 1);
        }
        else if (bf._CW._CW_MID == 0x54 && bf._CW._CW_8_11.equals("0001"))//0x0001.54 
        {
            myLog.OutPutScanData(bf._Data);
        }
    }

    /**
     * Drops a stale reply before a send, so WaitResponse only sees a frame that arrives after it.
     * An acknowledgement that the processing thread sends keeps the reply that waits.
     */
    protected void DropStaleReply() {
        if (Thread.currentThread() != prcThread)
            lastProcessFrame=null;
    }

    //接受返回值
    public <T extends BaseFrame> T WaitResponse(Class<T> tClass) {
        // The expected reply is read from the class name. For example,
        // "com.melvanix.Protocol.Frame_0001_12" splits into "0001" and MID 0x12. Asked for BaseFrame
        // itself, it takes whatever reply comes. If parsing fails for another class, "" and -1
        // match no frame, so the call times out and returns null.
        T rt=null;
        boolean anyReply = tClass == BaseFrame.class;
        try
        {
        String cName=tClass.getName();
        String CW_8_11="";
        byte CW_MID=-1;
        try{
        	String[] arrName=cName.split("_");
            CW_8_11=arrName[1];//"0001";
            CW_MID = Helper_String.hexStringToBytes(arrName[2])[0];
        }
        catch(Exception ex)
        {
        	
        }
        MyLog.P("Debug", "类名：" + cName);
        // tClass needs an accessible no-argument constructor; otherwise the catch below returns
        // null.
        rt=tClass.newInstance();
        BaseFrame last=null;
        synchronized (_LockLastProcessFrame) {
            // With no reply yet, up to three notifies are awaited, 3 seconds each; a timeout with
            // nothing set ends the wait, and a non-matching reply is discarded before waiting
            // again, so at most three replies are examined.
            if (lastProcessFrame == null) {
                for (int i = 0; i < 3; i++) {
                    _LockLastProcessFrame.wait(3000);
                    if(lastProcessFrame == null)
                    	break;
                    if(anyReply || (CW_8_11.equals(lastProcessFrame._CW._CW_8_11) && CW_MID==lastProcessFrame._CW._CW_MID))
                    {
                        last =lastProcessFrame;
                        lastProcessFrame = null;
                    	break;
                    }
                    else
                    {
                    	lastProcessFrame=null;
                    }
                }
            }
            else
            {
                // A reply already waiting is checked once and consumed whether it matches or not,
                // with no further wait.
                if (anyReply || (CW_8_11.equals(lastProcessFrame._CW._CW_8_11) && CW_MID==lastProcessFrame._CW._CW_MID))
                {
                    last = lastProcessFrame;
                    lastProcessFrame = null;
                }
                else
                {
                	lastProcessFrame=null;
                }
            }
        }
        if (last == null)
        {
            return null;
        }
        // The matched frame's fields are copied onto the fresh instance by reference, so both
        // share the same data array.
        rt._CW=last._CW;
        rt._Serial_Mac=last._Serial_Mac;
        rt._Data_Len=last._Data_Len;
        rt._Data=last._Data;
        rt._CRC=last._CRC;
    }
    catch (Exception ex)
    {
        MyLog.P("Debug","接收单条数据异常：" + ex.getMessage());
        rt=null;
    }
    return rt;
    }
    
    //region 公共
    public void WriteDebugMsg(String msg) {
    	System.out.println("读写器 - " + _ConnectName + "："+msg );
    }
    
    //endregion
    //region 回调相关
    public void AddCallBack(CallBackEnum type,Object param)
    {
        // Queues a callback for cbThread and notifies CallBackQueueLock.
        CallBackModel callBack = new CallBackModel();
        callBack._CallBackType = type;
        callBack._CallBackParam = param;
        synchronized (CallBackQueueLock){
            CallBackQueue.offer(callBack);
            CallBackQueueLock.notify();
        }
    }

    /// <summary>
    /// 回调处理
    /// </summary>
    public void CallBack(CallBackModel callBack)
    {
        if (callBack._CallBackType == CallBackEnum.Tag)
        {
            Tag_Model tagModel = (Tag_Model)callBack._CallBackParam;
            if (tagModel != null)
            {
                myLog.OutPutTags(tagModel);
            }
        }
        else if (callBack._CallBackType == CallBackEnum.TagOver)
        {
            // Wakes every thread waiting on _6B_6CLock before the listener hears that the
            // inventory is over.
            synchronized (_6B_6CLock){
                _6B_6CLock.notifyAll();
            }
            myLog.OutPutTagsOver();
        }
        else if (callBack._CallBackType == CallBackEnum.CommandRec)
        {
        	BaseFrame bf=(BaseFrame)callBack._CallBackParam;
            if (bf != null)
            {
                synchronized (LastProcessFrameLock) {
                    LastProcessFrame = bf;
                    LastProcessFrameLock.notify();
                }
            }
        }
        else if (callBack._CallBackType == CallBackEnum.GPIO)
        {
        }
    }

    /// <summary>
    /// 开始回调处理
    /// </summary>
    public void ProcessCallBack()
    {
    	// A Thread can be started only once, so this works once per connection object, unlike
    	// StartProcess, which builds a new thread each time.
    	cbThread.start();
    }
    Thread cbThread = new Thread(new Runnable() {
        @Override
        public void run() {
            WriteDebugMsg("cbThread线程开始");
        while (_IsStartReceive)
        {
            // Each pass takes at most one queued model under the lock and dispatches it there, so
            // AddCallBack blocks while a callback runs.
            synchronized (CallBackQueueLock){
                try{
                    CallBackModel model=null;
                    if (CallBackQueue.size() > 0) {
                    	model = (CallBackModel)CallBackQueue.poll();
                        if (model != null)
                        {
                            CallBack(model);
                        }
                    }
                }
                        catch (Exception ex)
                        {
                            WriteDebugMsg("process queue exception：" + ex.getMessage());
                        }
                    }
        }
        WriteDebugMsg("cbThread线程结束");
        }
    });
    /**
     * Static, so it is shared by every connection in the process.
     */
    public static Boolean Is6B_6C_Start = true;//停止盘点的标记
    public Object _6B_6CLock = new Object();

}
