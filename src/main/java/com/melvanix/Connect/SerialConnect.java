/*
 * Serial-port transport built on AndroidLink. OpenConnect opens the port named by _ConnectName,
 * then starts the receive and processing threads and marks the connection open. The receive thread
 * copies each chunk read from the port into the shared receiveBufferManager under
 * _LockReceiveBuffer and notifies a waiting consumer. SendSingleFrame serializes writes through
 * sendLock. CloseConnect clears _IsStartReceive, so the receive loop stops on its next pass.
 */
package com.melvanix.Connect;

import com.ralvoro.port.x3a.lib.AndroidLink;
import com.melvanix.Helper.Helper_String;
import com.melvanix.Protocol.BaseFrame;

public class SerialConnect extends BaseConnect {
    AndroidLink serialPort;
    String _PortName = "";
    int _BaudRate = 115200;
    boolean _isOpen = false;
    public int RCV_BUFF_LEN = 1;
    public Object sendLock = new Object();

    public SerialConnect() {
    }

    public SerialConnect(String portName, Integer baudRate) {
        _PortName = portName;
        _BaudRate = baudRate;
        // For example, portName "COM1" with baudRate 115200 gives "COM1:115200", and OpenConnect
        // passes that whole string to the port.
        _ConnectName = portName + ":" + baudRate;
    }

    @Override
    public Boolean IsConnected() {
        return _isOpen;
    }

    @Override
    public Boolean OpenConnect() {
        boolean rt = false;
        try {
            serialPort = new AndroidLink();
            // The name passed is _ConnectName, not _PortName. With the no-argument constructor,
            // whatever BaseConnect holds in _ConnectName is used.
            rt = serialPort.open(_ConnectName);

            if (rt) {
                // 开启接收线程
                _IsStartReceive = true;
                StartReceive();
                StartProcess();
                _isOpen = true;
            }
        } catch (Exception ex){
            myLog.WriteDebugMsg("打开串口异常："+ ex.getMessage());
            rt=false;
        }
        return rt;
    }

    @Override
    public void CloseConnect() {

        try {
            _IsStartReceive = false;
            // If close throws, the exception is dropped and _isOpen keeps its previous value.
            serialPort.close();
            _isOpen = false;
        } catch (Exception ex) {
        }
    }
    @Override
    public boolean SendSingleFrame(BaseFrame bf) {
        try {
            if (serialPort == null) {
                return false;
            }
            //发送数据，485 帧带上本连接的地址
            bf._Serial_Mac = __485Mac;
            byte[] sendData = bf.GetByteData(_Is485);
            Helper_String.PrintHexString(sendData);
            // Holding sendLock across DropStaleReply and the write keeps frames from concurrent
            // senders from interleaving on the port.
            synchronized (sendLock) {
                try {
                    DropStaleReply();
                    // AndroidLink.write returns 0 when the port cannot be written
                    if (serialPort.write(sendData, 0, sendData.length) == 0) {
                        return false;
                    }
                } catch (Exception ex) {
                    myLog.WriteDebugMsg("￥￥￥￥￥￥" + ex.getMessage());
                    return false;
                }
            }
            myLog.WriteDebugMsg("Send：" + Helper_String.PrintHexString(sendData));
            return true;
        } catch (Exception ex) {
            myLog.WriteDebugMsg("发送消息失败：" + ex.getMessage());
            return false;
        }
    }
    /**
     * 开始接收数据
     */
    @Override
    public void StartReceive() {
        Thread rcvThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (_IsStartReceive) {
                    try {
                        int len = serialPort.read(receiveBuffer, 0, receiveBuffer.length);
                        // A read of zero bytes or fewer sleeps 30 ms so the loop does not spin.
                        if (len<=0)Thread.sleep(30);
                        if (len > 0) {
                            synchronized (_LockReceiveBuffer) {
                                // Back-pressure. While buffered data plus this chunk would exceed
                                // MAX_BUFFER_LEN (1 MiB), the reader waits. It rechecks at least
                                // every 10 s. notify wakes the consumer.
                                while ((len + receiveBufferManager.getDataCount()) > MAX_BUFFER_LEN) {
                                    _LockReceiveBuffer.wait(10000); //数据缓冲区如果超过最大阈值，线程等待
                                }
                                Helper_String.PrintHexString(receiveBuffer);
                                receiveBufferManager.WriteBuffer(receiveBuffer, 0, len);
                                _LockReceiveBuffer.notify();
                            }
                        }

                    } catch (Exception ex) {

                        try {
                            Thread.sleep(10000); //如果串口被意外拔下或关闭，则等待后重试读取
                        } catch (InterruptedException iex) {
                        }
                        myLog.WriteDebugMsg("StartReceive()：" + ex.getMessage());
                    }
                }
            }
        });
        // The daemon thread runs until _IsStartReceive is false. A read exception pauses it for 10
        // s instead of ending it.
        rcvThread.setDaemon(true);
        rcvThread.start();
    }
}
