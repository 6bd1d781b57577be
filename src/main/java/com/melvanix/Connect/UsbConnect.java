/*
 * USB-serial transport over a UsbSerialPort opened through the Android UsbManager. OpenConnect
 * opens the device, sets the line parameters and starts the receive and processing threads. The
 * receive thread reads with a 200 ms timeout and appends data to the shared receiveBufferManager
 * under _LockReceiveBuffer, waiting while the buffer is over its limit. SendSingleFrame writes
 * under sendLock. The port and manager are static fields, so every UsbConnect instance uses the
 * ones last passed to the constructor.
 */
package com.melvanix.Connect;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.melvanix.Helper.Helper_String;
import com.melvanix.Protocol.BaseFrame;
import com.melvanix.usbserial.driver.UsbSerialPort;

import java.io.IOException;

public class UsbConnect extends BaseConnect {  //android serial

    private static UsbSerialPort sPort = null;
    private static UsbManager USBManager = null;
    private static final int READ_WAIT_MILLIS = 200;
    /**
     * OpenConnect does not read _BaudRate; it passes 115200 to setParameters directly.
     */
    int _BaudRate = 115200;
    boolean _isOpen = false;

    public int RCV_BUFF_LEN = 1;

    public Object sendLock = new Object();

    public UsbConnect() {

    }

    /**
     * The constructor only stores its arguments; nothing is opened until OpenConnect.
     */
    public UsbConnect(UsbSerialPort usbPort, UsbManager usbManager) {
        try {
            sPort = usbPort;
            USBManager = usbManager;
        } catch (Exception ex) {
            myLog.WriteDebugMsg("串口初始化异常：并不存在当前串口号！");
        }
    }


    @Override
    public Boolean IsConnected() {
        return _isOpen;
    }


    @Override
    public Boolean OpenConnect() {
        boolean rt = false;
        try {
            if (sPort != null) {
                // A null connection leaves rt false, so no threads start.
                UsbDeviceConnection connection = USBManager.openDevice(sPort.getDriver().getDevice());
                if (connection != null) {
                    sPort.open(connection);
                    // 115200 波特率, 8 数据位, 1 停止位, 无校验
                    sPort.setParameters(115200, 8, 1, 0);
                    rt = true;
                }
            }

            if (rt) {
                // 开启接收线程
                _IsStartReceive = true;
                StartReceive();
                StartProcess();
                // _isOpen is set only after the threads start, so IsConnected stays false when
                // opening fails.
                _isOpen = true;
            }
        } catch (Exception ex){
            myLog.WriteDebugMsg("打开Usb异常："+ ex.getMessage());
            try {
                // On failure the port is closed and sPort is cleared. Later OpenConnect and
                // SendSingleFrame calls then return false until a constructor supplies a new port.
                sPort.close();
            } catch (IOException e) {
            }
            sPort=null;
            rt=false;
        }
        return rt;
    }


    @Override
    public void CloseConnect() {
        try {
            _IsStartReceive = false;
            // Exceptions from close are dropped, including the one raised when sPort is null after
            // a failed open.
            sPort.close();
            _isOpen = false;
        } catch (Exception ex) {
        }

    }



    /**
     * 发送数据帧
     * @param bf（数据帧）
     * @return 是否成功
     */
    @Override
    public boolean SendSingleFrame(BaseFrame bf) {
        try {
            if (sPort == null) {
                return false;
            }
            //发送数据
            byte[] sendData = bf.GetByteData(false);
            Helper_String.PrintHexString(sendData);
            synchronized (sendLock) {
                try {
                    DropStaleReply();
                    // READ_WAIT_MILLIS (200 ms) also serves as the write timeout. A failed write
                    // is logged and reported as false.
                    sPort.write(sendData, READ_WAIT_MILLIS);
                } catch (Exception ex) {
                    myLog.WriteDebugMsg("￥￥￥￥￥￥" + ex.getMessage());
                    return false;
                }
            }
            myLog.WriteDebugMsg("Send："+Helper_String.PrintHexString(sendData));
            return true;
        } catch (Exception ex){
            myLog.WriteDebugMsg("发送消息失败："+ ex.getMessage());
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
                            // Reads up to receiveBuffer.length bytes and waits at most 200 ms.
                            // Reading zero bytes leads to a 30 ms sleep.
                            int len = sPort.read(receiveBuffer, READ_WAIT_MILLIS);
                            if (len<=0)Thread.sleep(30);
                            if (len > 0) {
                                synchronized (_LockReceiveBuffer) {
                                    while ((len + receiveBufferManager.getDataCount()) > MAX_BUFFER_LEN) {
                                        _LockReceiveBuffer.wait(10000); //数据缓冲区如果超过最大阈值，线程等待
                                    }
                                    Helper_String.PrintHexString(receiveBuffer);
                                    receiveBufferManager.WriteBuffer(receiveBuffer, 0, len);
                                    _LockReceiveBuffer.notify();
                                }
                            }
                        } catch (Exception ex){

                            try {
                                Thread.sleep(10000); //如果串口被意外拔下或关闭，则等待后重试读取
                            } catch (InterruptedException iex) {
                            }
                            myLog.WriteDebugMsg("StartReceive()："+ ex.getMessage());
                        }
                    }
            }
        });
        // The daemon thread stops once _IsStartReceive is false, which is checked after each read
        // or pause.
        rcvThread.setDaemon(true);
        rcvThread.start();
    }
}
