/*
 * TCP transport used two ways: as an outgoing client, where Init and OpenConnect connect to
 * serverIp:serverPort, and, through Listener, as a wrapper around an accepted socket. A receive
 * thread polls the input stream and feeds bytes into the shared receiveBufferManager under
 * _LockReceiveBuffer. On each pass it calls isServerClose, which sends a heartbeat frame every 5 s
 * and reports the link lost once _LastHeartTime is over 25 s old. Sends go through sendLock. On a
 * receive failure the connection is closed, and unless _IsReConnect is set it is also removed via
 * RFIDReader.CloseConn.
 */
package com.melvanix.Connect;

import com.melvanix.Helper.Helper_String;
import com.melvanix.Protocol.BaseFrame;
import com.melvanix.Protocol.Frame_0001_12;
import com.melvanix.RFIDReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TcpConnect extends BaseConnect {
    /**
     * Time the last heartbeat was sent by isServerClose. It starts at construction time.
     */
    private long _LastSendHeartTime=System.currentTimeMillis();

    public Socket sConn = null;
    public String serverIp = "192.168.1.116";//服务端IP地址
    public int serverPort = 9090;//服务端通信端口
    public InputStream inStream;
    public OutputStream outStream;

    public int RCV_BUFF_LEN = 1;
    public Object sendLock = new Object();

    public TcpConnect() {
    }

    /**
     * 初始化
     *
     * @param IP
     * @param Port
     */
    public TcpConnect(String IP, int Port) {
        serverIp = IP;
        serverPort = Port;
    }

    /**
     * 初始化参数
     *
     * @return
     */
    public boolean Init() {
        boolean rt = false;
        try {
            if (sConn != null) {
                // Re-initializing first closes the existing socket, which also clears
                // _IsStartReceive and the receive buffer.
                CloseConnect();
            }
            sConn = new Socket();
            // An unreachable reader fails after 5 s, as in StartReConnect.
            sConn.connect(new InetSocketAddress(serverIp, serverPort), 5000);
            // With a 1 s read timeout, the blocking single-byte read in the receive loop throws
            // SocketTimeoutException. That exception is ignored, so the loop keeps rechecking its
            // flag and the heartbeat.
            sConn.setSoTimeout(1000);
            sConn.setKeepAlive(true);
            inStream = sConn.getInputStream();
            outStream = sConn.getOutputStream();
            _ConnectName = serverIp + ":" + serverPort;
            rt = true;
        } catch (Exception e) {
            sConn = null;
            System.out.println("TCP异常：" + e.getMessage() + " || " + e.getClass());
            e.printStackTrace();
            rt = false;
        }
        return rt;
    }

    @Override
    public Boolean IsConnected() {
        Boolean rt = false;
        // This only checks that a socket object exists. The 25 s heartbeat check in the receive
        // loop is what detects a dead peer.
        if (sConn != null) {
            rt = true;
        }
        return rt;
    }


    /*
    TCP
    判断服务端是否关闭
    */
    public Boolean isServerClose(Socket socket) {
        long now = System.currentTimeMillis();
        // Example: with the last heartbeat at t=0, a call at t=5001 ms sends a Frame_0001_12
        // carrying the low 32 bits of now and resets the timer.
        if (now - _LastSendHeartTime > 5000) {
                Frame_0001_12 sendBF = new Frame_0001_12((int) now);
                SendSingleFrameWithoutWaitResponese(sendBF);
                _LastSendHeartTime = now;
        }

        // When _LastHeartTime is more than 25000 ms old, returning true makes the receive loop
        // throw and run its disconnect handling.
        if (now - _LastHeartTime > 25000) {
            WriteDebugMsg("reader lost");
            return true;
        }
        return false;
    }

    /**
     * Unlike SendSingleFrame, this skips DropStaleReply and logs through WriteDebugMsg instead of
     * myLog.
     */
    public boolean SendSingleFrameWithoutWaitResponese(BaseFrame frame) {
        try {
            if (sConn == null) {
                return false;
            }
            //发送数据
            byte[] sendData = frame.GetByteData(false);
            synchronized (sendLock) {
                try {
                    outStream.write(sendData);
                } catch (Exception ex) {
                    WriteDebugMsg("￥￥￥￥￥￥" + ex.getMessage());
                    return false;
                }
            }
            WriteDebugMsg("Send: " + Helper_String.PrintHexString(sendData));
            return true;
        } catch (Exception ex) {
            WriteDebugMsg("发送消息失败" + ex.getMessage());
            return false;
        }

    }
    /**
     * 打开连接，创建接收线程
     *
     * @return boolean
     */
    @Override
    public Boolean OpenConnect() {
        try {
            // Init's return value is ignored. Success is judged by sConn being non-null
            // afterwards.
            Init();
            if (sConn != null) {
                _IsStartReceive = true;
                StartReceive();
                StartProcess();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 关闭连接
     */
    @Override
    public void CloseConnect() {
        try {
            _IsStartReceive = false;
            if (inStream != null) {
                inStream.close();
            }
            if (sConn != null) {
                sConn.close();
                sConn=null;
            }
            // notifyAll wakes any thread waiting on _LockReceiveBuffer, such as a receiver held by
            // the buffer limit, before the buffer is cleared.
            synchronized (_LockReceiveBuffer) {
                _LockReceiveBuffer.notifyAll();
                receiveBufferManager.Clear();
            }
        } catch (Exception e) {
            System.err.println("关闭TCP连接异常：" + e.getMessage());
        }
    }

    /**
     * 向已连接的socket发送消息
     *
     * @param frame
     * @return
     */
    @Override
    public boolean SendSingleFrame(BaseFrame frame) {
        try {
            if (sConn == null) {
                return false;
            }
            byte[] sendData = frame.GetByteData(false);
            synchronized (sendLock) {
                try {
                    DropStaleReply();
                    outStream.write(sendData);
                } catch (Exception ex) {
                    myLog.WriteDebugMsg("￥￥￥￥￥￥" + ex.getMessage());
                    return false;
                }
            }
            myLog.WriteDebugMsg("Send：" + Helper_String.PrintHexString(sendData));
            return true;
        } catch (Exception ex) {
            myLog.WriteDebugMsg("发送消息失败" + ex.getMessage());
            return false;
        }

    }
    /**
     * 开始接收（新开线程接收）
     */
    @Override
    public void StartReceive() {
        // Each start gets a new thread, so a connection can be opened again after it was closed.
        rcvThread = new Thread(rcvRunnable);
        rcvThread.start();
    }

    Thread rcvThread = null;
    Runnable rcvRunnable = new Runnable() {
        @Override
        public void run() {
            // Starting the clock here gives a fresh connection 25 s before isServerClose reports
            // it lost.
            _LastHeartTime=System.currentTimeMillis();
            Thread.currentThread().setName("TCPConnect: StartReceive(" + _ConnectName + ")");
            while (_IsStartReceive) {
                try {
                    if (isServerClose(sConn)){
                        throw new Exception("net plug out");
                    }
                    // available() picks the path. If bytes are waiting, up to a full receiveBuffer
                    // is read. If none are, the thread sleeps 100 ms and then blocks on a
                    // single-byte read, which times out after 1 s or returns -1 once the peer has
                    // closed.
                    int len = inStream.available();
                    if (len <= 0) {
                        Thread.sleep(100);
                    }

                    if (len > 0) {
                        len = inStream.read(receiveBuffer, 0, receiveBuffer.length);
                        synchronized (_LockReceiveBuffer) {
                            while ((len + receiveBufferManager.getDataCount()) > MAX_BUFFER_LEN) {
                                _LockReceiveBuffer.wait(10000); //数据缓冲区如果超过最大阈值，线程等待
                            }
                            receiveBufferManager.WriteBuffer(receiveBuffer, 0, len);
                            _LockReceiveBuffer.notify();
                        }
                    } else {
                        int value = inStream.read();
                        if (value == -1) {
                            throw new Exception("Server close");
                        }
                        synchronized (_LockReceiveBuffer) {
                            receiveBufferManager.WriteBuffer(new byte[]{(byte) value});
                            _LockReceiveBuffer.notify();
                        }
                    }

                } catch (SocketTimeoutException e) {
                }
                catch (Exception ex) {
                    if (myLog != null) {
                        myLog.PortClosing(serverIp + ":" + serverPort);
                    } // 存log
                    // In both branches CloseConnect clears _IsStartReceive, so the while loop ends
                    // either way. The reconnect branch only skips removing the connection from
                    // RFIDReader.
                    if (_IsReConnect) {
                        // 如果断链启动了重连功能
                        WriteDebugMsg("..."+ex.getMessage());
                        myLog.PortClosing(_ConnectName);
                        CloseConnect();
                    } else {
                        // 如果没有启动重连功能，那么连接会被移除
                        CloseConnect();
                        // The name passed is the same ip:port string that Listener uses as the
                        // HP_CONNECT key.
                        RFIDReader.CloseConn(_ConnectName);
                        if (myLog != null) {
                            myLog.PortClosing(_ConnectName);
                        }
                        break;
                    }
                }
            }
        }

    };

    public void StartReConnect(Object o) throws IOException, InterruptedException {
        int reConnCount = 1;
        // After a 2 s pause, retries every 3 s while both the reconnect and receive flags are set.
        // Each attempt replaces sConn and its streams.
        Thread.sleep(2000);
        while (_IsReConnect && _IsStartReceive) {
            WriteDebugMsg("Reconnected...");
            Thread.sleep(3000);
            if (sConn != null) {
                sConn.close();
            }
            sConn = new Socket();
            // The target is parsed from _ConnectName; for example, "reader-a:9090" gives host
            // "reader-a" and port 9090.
            String[] connectID = _ConnectName.split(":");
            try {
                sConn.connect(new InetSocketAddress(connectID[0], Integer.valueOf(connectID[1])), 5000);
                sConn.setSoTimeout(1000);
                inStream = sConn.getInputStream();
                outStream = sConn.getOutputStream();
                WriteDebugMsg("connect success!!");
                myLog.WriteLog("Reconnect:" + _ConnectName);
                myLog.PortConnecting(_ConnectName);
                // Success leaves the loop. A NumberFormatException or IOException falls through to
                // the failure count and another round.
                break;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            WriteDebugMsg(reConnCount + "connect failure！");
            reConnCount++;
        }
    }

}
