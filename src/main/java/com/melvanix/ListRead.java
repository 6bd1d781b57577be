/*
 * Holds up to five reader connections and reads them one at a time, in rotation, on a background
 * thread. AddSingleReader opens a TCP or RS-485 connection and records its connection ID.
 * StartRead starts one of two loops that call GetEPC on each reader in turn inside _LockStep. The
 * read parameter for each call is that reader's dic_ReadANTParam entry followed directly by
 * readParam. StopRead clears _IsRead and joins the thread. DeleteReader and Release stop and close
 * connections and drop their entries from both collections.
 */
package com.melvanix;

import com.melvanix.ClouInterface.IAsynchronousMessage;

import java.util.ArrayList;
import java.util.HashMap;

//集中读调用示例

public class ListRead
{
    //间隔时间，定频300毫秒
    public int _WaitTime = 300;
    //最大连接设备数量
    public int _MaxReaderCount = 5;

    /**
     * Every reader turn runs inside this lock. wait releases it between turns.
     */
    public Object _LockStep = new Object();
    /**
     * Set by StartRead and cleared by StopRead. Both loops check it at the top of each turn, and
     * DeleteReader refuses to run while it is true.
     */
    public Boolean _IsRead = false;
    //当前读卡线程，StopRead 等它结束
    private Thread _ReadThread = null;

    //连接成功后的读写器原始连接号
    public ArrayList<String> readerIDList = new ArrayList<>();

    //每台读写器的天线读参数，按连接号存放
    public HashMap<String, String> dic_ReadANTParam = new HashMap<String, String>();

    /// <summary>
    /// 添加 RFID 读写器.
    /// </summary>
    /// <param name="connType">连接类型,1:TCP,2:485.</param>
    /// <param name="readerParam">设备连接参数.</param>
    /// <returns>返回是否添加成功.</returns>
    public Boolean AddSingleReader(int connType, String readerParam, IAsynchronousMessage asynchronousMessage)
    {
        Boolean rt = false;
        try
        {
            //如果连接的读写器数量超过最大值，返回false
            if (readerIDList.size() < _MaxReaderCount && !readerIDList.contains(readerParam))
            {
                // Any connType other than 1 or 2 leaves rt false, so nothing is added.
                switch (connType)
                {
                    case 1:
                        rt = RFIDReader.CreateTcpConn(readerParam, asynchronousMessage);
                        break;
                    case 2:
                        rt = RFIDReader.Create485Conn(readerParam, asynchronousMessage);
                        break;
                }

                if (rt)
                {
                    // Only connections that succeed are recorded, so the list holds exactly the
                    // live IDs added here.
                    readerIDList.add(readerParam);
                }
            }
        }
        catch (Exception ex)
        {
            // An exception from the connect call is reported as false.
            rt = false;
        }
        return rt;
    }

    /// <summary>
    /// 开始轮流读取各读写器.
    /// </summary>
    /// <param name="readType">0:单次读,1:循环读.</param>
    public Boolean StartRead(int readType, String readParam)
    {
        Boolean rt = false;
        // With no readers, this returns false and leaves _IsRead untouched.
        if (readerIDList.size() > 0)
        {
            _IsRead = true;
            // A readType other than 0 or 1 sets _IsRead but starts no thread, and returns false.
            switch (readType)
            {
                case 0:
                    StartSingle(readParam);
                    rt = true;
                    break;
                case 1:
                    StartWhile(readParam);
                    rt = true;
                    break;
            }
        }

        return rt;
    }

    private void StartSingle(String readParam){
        Thread prcThread = new Thread(new Runnable() {
            @Override
            public void run() {

                int index = 0;
                while (_IsRead)
                {
                    synchronized (_LockStep)
                    {
                        try
                        {
                            // Exceptions are dropped so that one failing reader does not stop the
                            // rotation.
                            RFID_Option.GetEPC(readerIDList.get(index), dic_ReadANTParam.get(readerIDList.get(index)) + readParam);
                        }
                        catch (Exception ex)
                        { }

                        // Wraps the index. With three readers the order is 0, 1, 2, 0 and so on.
                        if (index + 1 >= readerIDList.size())
                        {
                            index = 0;
                        }
                        else
                        {
                            index++;
                        }
                        try {
                            // Releases the lock for 5 seconds before the next reader. With three
                            // readers, each one is read once every 15 seconds or more, and this
                            // repeats until StopRead.
                            _LockStep.wait(5000); //跳转到下一设备线程时间
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });

        prcThread.setDaemon(true);
        prcThread.start();
        _ReadThread = prcThread;
    }

    private void StartWhile(final String readParam){
        Thread prcThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                int oldIndex = 0;

                while (_IsRead) {
                    synchronized (_LockStep) {

                        try {
                            RFID_Option.GetEPC(readerIDList.get(index), dic_ReadANTParam.get(readerIDList.get(index)) + readParam);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The index advances before the wait, so the reader that was just started
                        // is remembered here to be stopped afterwards.
                        oldIndex = index;

                        if (index + 1 >= readerIDList.size()) {
                            index = 0;
                        } else {
                            index++;
                        }

                        try {
                            // This is the read window for the current reader. At the default 300
                            // ms with three readers, a full cycle takes about 900 ms plus the call
                            // time.
                            _LockStep.wait(_WaitTime);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }

                        //停止刚读过的设备，再读下一台
                        try {
                            RFID_Option.StopReader(readerIDList.get(oldIndex));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        prcThread.setDaemon(true);
        prcThread.start();
        _ReadThread = prcThread;
    }

    /// <summary>
    /// 停止当前读卡线程.
    /// </summary>
    public void StopRead() throws InterruptedException {
        // The flag is cleared first so the read thread leaves its loop. join returns once it has
        // left the loop and ended.
        _IsRead = false;

        // join has no timeout, so this returns only after the current turn finishes. That can take
        // up to 5 s in single mode, or _WaitTime plus StopReader in loop mode.
        _ReadThread.join();
    }

    /// <summary>
    /// 删除单个读写器.
    /// </summary>
    /// <param name="connID">读写器的连接号.</param>
    public Boolean DeleteReader(String connID)
    {
        Boolean rt = false;
        try
        {
            // Removing an entry while a loop is running would shift the indexes that the read
            // thread uses, so this refuses with false.
            if (readerIDList.contains(connID) && !_IsRead)
            {
                RFID_Option.StopReader(connID);

                RFIDReader.CloseConn(connID);

                // Removes by value, because the argument is a String, not an index.
                readerIDList.remove(connID);
                dic_ReadANTParam.remove(connID);
                rt = true;
            }
        }
        catch (Exception ex)
        {
            rt = false;
        }
        return rt;
    }

    /// <summary>
    /// 释放所有读写器.
    /// </summary>
    public void Release()
    {
        try
        {
            if (readerIDList.size() > 0)
            {
                // The read thread is stopped first, so no GetEPC call reaches a connection that is
                // being closed.
                if (_IsRead)
                    StopRead();

                // Iterates over a copy because the loop body removes from readerIDList. If one
                // reader throws, the readers after it stay open and stay in the list.
                for (String item : new ArrayList<>(readerIDList))
                {
                    RFID_Option.StopReader(item);

                    RFIDReader.CloseConn(item);

                    readerIDList.remove(item);
                    dic_ReadANTParam.remove(item);
                }
            }
        }
        catch (Exception ex)
        {
        }
    }
}
