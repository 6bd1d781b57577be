/*
 * Carries protocol frames over a Bluetooth RFCOMM socket opened with the serial port profile UUID,
 * on top of the buffering and frame parsing inherited from BaseConnect. OpenConnect connects the
 * socket, then starts the receive thread, which copies socket bytes into the shared ring buffer,
 * and the processing thread, which parses them. SendSingleFrame writes one encoded frame at a
 * time, after which callers can use WaitResponse to collect the reply.
 */
package com.melvanix.Connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.melvanix.Helper.Helper_String;
import com.melvanix.Protocol.BaseFrame;

import java.io.IOException;
import java.util.UUID;

public class BT4Connect extends BaseConnect {
	private static String		 TAG = "BT4Connect";
	boolean _isOpen=false;
	public int RCV_BUFF_LEN=1;
	public Object sendLock=new Object();
	private BluetoothSocket socket;
    public BT4Connect()
    {
	}
    
    /**
     * If the socket cannot be created the field stays null, so a later OpenConnect fails inside
     * its try block and returns false.
     */
    public BT4Connect(BluetoothDevice bT4Device) {
		try {
			socket = bT4Device.createRfcommSocketToServiceRecord(UUID.fromString(BT4Connect.SPP_UUID));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Boolean IsConnected()
    {
        return _isOpen;
    }

    static String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    @Override
	public Boolean OpenConnect()
	{
	    boolean rt = false;
	    try
        {
        	socket.connect();
            // Both threads are started before _isOpen becomes true.
            synchronized (this) {
            	_IsStartReceive = true;
            	StartReceive();
            	StartProcess();
                 _isOpen = true;
                 rt = true;
			}
        }
        catch (Exception ex)
        {
            myLog.WriteDebugMsg(TAG+"打开连接失败："+ex.getMessage());
            try {
            	if (socket != null)
            		socket.close();
			} catch (IOException e) {
				myLog.WriteDebugMsg(TAG+"："+"unable to close() socket during connection failure！"+e);
			}
        	rt = false;
        }
	    return rt;
	}    
	    
    public void CloseConnect()
    {
        try
        {
            // The run flag is cleared before the socket is closed, so the receive loop, whose
            // pending read fails on close, exits after its error pause instead of reading again.
            _IsStartReceive = false;
            socket.close();
            synchronized (this) {
            	_isOpen= false;
            }
        }
        catch (IOException e2) {
			myLog.WriteDebugMsg(TAG+"："+"unable to close() socket during connection failure！"+e2);
		}
    }

	@Override
	public boolean SendSingleFrame(BaseFrame bf) {
		try
        {
            if (socket != null)
            {
                synchronized (this) {
						if(!_isOpen) return false;
				}
	            byte[] sendData = bf.GetByteData(false);
	            Helper_String.PrintHexString(sendData);
	            // sendLock keeps frames from different threads from interleaving on the output
	            // stream; a stale reply is dropped first so a following WaitResponse sees only the
	            // answer to this frame.
	            synchronized (sendLock)
	            {
	                try
	                {
	                	DropStaleReply();
	                	// A failed write is logged and reported as false.
	                	socket.getOutputStream().write(sendData, 0, sendData.length);
						socket.getOutputStream().flush();
	                }
	                catch (Exception ex)
	                {
	                	myLog.WriteDebugMsg("￥￥￥￥￥￥" + ex.getMessage());
	                	return false;
	                }
	            }
	            myLog.WriteDebugMsg("Send：" + Helper_String.PrintHexString(sendData));
	            return true;
            }
        }
        catch (Exception ex)
        {
            myLog.WriteDebugMsg("发送消息失败：" + ex.getMessage());
        }
		return false;
	}

	@Override
	public void StartReceive() {
		Thread rcvThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				while (_IsStartReceive) {
					try {
						int len = socket.getInputStream().read(receiveBuffer, 0, receiveBuffer.length);
						if(len<=0)
						{
							Thread.sleep(30);
						}
						if(len>0)
						{
							synchronized (_LockReceiveBuffer)
				            {
				                // Waits, rechecking at least every 10 seconds, while appending
				                // would push the ring buffer past MAX_BUFFER_LEN; for example,
				                // 1,048,000 buffered bytes plus a 1024-byte read is over
				                // 1,048,576.
				                while (len + receiveBufferManager.getDataCount() > MAX_BUFFER_LEN)
				                {
				                	_LockReceiveBuffer.wait(10000);
				                }
				                Helper_String.PrintHexString(receiveBuffer);
				                receiveBufferManager.WriteBuffer(receiveBuffer, 0, len);
				                // Wakes the processing thread, which waits on this lock until a
				                // whole frame is buffered.
				                _LockReceiveBuffer.notify();
				            }
						}
					} 
					catch (Exception ex){
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {}
						myLog.WriteDebugMsg("StartReceive()：" + ex.getMessage());
					}
				}
			}
		});
		rcvThread.setDaemon(true);
		rcvThread.start();
	}
}
