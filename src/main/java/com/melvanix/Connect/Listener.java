/*
 * Accepts inbound TCP connections on a local address and wraps each accepted socket in a
 * TcpConnect, which is registered in RFIDReader.HP_CONNECT and started. The constructors bind the
 * ServerSocket at once, with port 7206 by default and a backlog of LISTEN_COUNT. Start runs
 * ActionListen on a daemon thread. Close clears the running flag and closes the server socket,
 * which makes the blocked accept throw, and the catch then ends the loop.
 */
package com.melvanix.Connect;

import com.melvanix.ClouInterface.IAsynchronousMessage;
import com.melvanix.RFIDReader;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 模拟服务端监听程序
 *
 */
public class Listener {

    private ServerSocket listenSocket = null;
    public Boolean isLisStartOrStop = false; //是否启动监听服务
    public String listenIP = "";
    public int listenPort = 7206;
    public static int LISTEN_COUNT = 100;
    public IAsynchronousMessage log = null;

    public Listener(String ipStr, IAsynchronousMessage log) throws IOException {
        listenIP = ipStr;
        // The bind happens here, so a busy port or an address that cannot be resolved fails the
        // constructor with IOException.
        listenSocket = new ServerSocket(listenPort, LISTEN_COUNT, InetAddress.getByName(ipStr));
        this.log = log;
    }

    public Listener(String ipStr, String portStr, IAsynchronousMessage log) throws IOException {
        listenIP = ipStr;
        listenPort = Integer.valueOf(portStr);
        listenSocket = new ServerSocket(listenPort, LISTEN_COUNT, InetAddress.getByName(ipStr));
        this.log = log;
    }

    /**
     * 启动监听服务
     */
    public void Start() {
        isLisStartOrStop = true;
        // listenThread is created with the object and a Thread can be started only once, so Start
        // works once per Listener. As a daemon thread it does not keep the JVM alive.
        listenThread.setDaemon(true);
        listenThread.start();

    }

    Thread listenThread = new Thread(new Runnable() {
        @Override
        public void run() {
            ActionListen();
        }
    });

    /**
     * 关闭监听
     *
     * @throws IOException
     */
    public void Close() throws IOException {
        isLisStartOrStop = false;
        if (listenSocket != null) {
            listenSocket.close();
            listenSocket = null;
        }
    }

    /**
     * 启动监听线程进行远程链接
     */
    public void ActionListen() {
        while (isLisStartOrStop) {
            try {
                // Blocks until a client connects. After Close this throws, and the catch leaves
                // the loop.
                Socket acSocket = listenSocket.accept();
                TcpConnect tc = new TcpConnect(acSocket.getInetAddress().getHostAddress(), acSocket.getPort());
                tc.serverIp = acSocket.getInetAddress().getHostAddress();
                tc.serverPort = acSocket.getPort();
                tc._ConnectName = tc.serverIp + ":" + tc.serverPort;
                tc._ConnectType = 3;
                // With reconnect off, a read failure closes this connection and removes it through
                // RFIDReader.CloseConn.
                tc._IsReConnect = false;
                tc.sConn = acSocket;
                tc.sConn.setKeepAlive(true);
                tc.sConn.setSoTimeout(1000);
                tc._IsStartReceive = true;
                tc.inStream = tc.sConn.getInputStream();
                tc.outStream = tc.sConn.getOutputStream();

                if (log != null) {
                    tc.myLog = log;
                    // A connection is registered only if its "ip:port" name is new and HP_CONNECT
                    // holds at most MAX_CONNCET_COUNT entries. Otherwise the accepted socket is
                    // closed and no thread starts for it.
                    if (!RFIDReader.HP_CONNECT.containsKey(tc._ConnectName) && RFIDReader.HP_CONNECT.size() <= RFIDReader.MAX_CONNCET_COUNT) {
                        RFIDReader.HP_CONNECT.put(tc._ConnectName, tc);
                        log.PortConnecting(tc._ConnectName);
                    } else {
                        acSocket.close();
                        continue;
                    }
                }

                // Without a log, the connection skips the HP_CONNECT check and registration, but
                // its threads still start.
                tc.StartProcess();
                tc.StartReceive();
            } catch (Exception ex) {
                System.err.println("监听线程：" + ex.getMessage());
                break;
            }

        }
    }
}
