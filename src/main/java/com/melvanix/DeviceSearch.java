/*
 * Listens on a UDP multicast group for device announcements and passes each datagram, as text, to
 * the ISearchDevice callback, both as a debug message and as a Device_Mode. Start launches a
 * daemon receive thread, which opens a MulticastSocket joined on one local IPv4 interface. When
 * the host has more than one IPv4 address, Start also launches a second daemon thread that closes
 * that socket every 5 seconds. The close makes the blocked receive throw, so the receiver reopens
 * on the next interface. The socket, the address list and the interface index are fields that both
 * threads share. Stop closes the socket and clears the flag that both loops check.
 */
package com.melvanix;

import com.melvanix.ClouInterface.ISearchDevice;
import com.melvanix.Protocol.Device_Mode;

import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class DeviceSearch {
    /**
     * Every callback goes through WriteDebug or WriteDeviceInfo, which skip the call while this is
     * null.
     */
    public ISearchDevice iMsg = null;

    private Boolean IsStartOrStop = false; //是否启动停止
    private String _GroupIP = "230.1.1.116"; //组播IP
    private int _GroupPort = 9091; //组播端口

    public DeviceSearch(ISearchDevice isearchDevice) {
        iMsg = isearchDevice;
    }

    public DeviceSearch(ISearchDevice isearchDevice, String groupIP, int groupPort) {
        iMsg = isearchDevice;
        _GroupIP = groupIP;
        _GroupPort = groupPort;
    }

    /**
     * Counts passes of the receive loop, not failures. With two addresses and three successful
     * receives before a close, the index reaches 4 by the next open, and 4 % 2 picks the first
     * address again.
     */
    int ip_Index = 0;
    List<String> ipList = null;
    /**
     * Written by the receive thread and closed by the rotation thread or by Stop.
     */
    MulticastSocket udpClient =null;

    /**
     * Does nothing while the flag is true. The flag is set before the threads start, so the
     * rotation thread sees it too.
     */
    public void Start() {
        if (!IsStartOrStop) {
            ipList = getLocalIPList();
            IsStartOrStop = true;
            Thread prcThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Starts true so the first pass opens a socket. It stays false after a
                    // successful receive, so later passes reuse the same socket.
                    Boolean isException=true;
                    while (IsStartOrStop) {
                        try {
                            if (isException) {
                                // The socket is bound to the group address and port, so it only
                                // receives on that port.
                                udpClient = new MulticastSocket(new InetSocketAddress(_GroupIP, _GroupPort));
                                // Joins the group on the interface of the local address at
                                // ip_Index, taken modulo the list size. With no IPv4 address the
                                // size is 0 and the modulo throws, which the catch handles like
                                // any other failure.
                                udpClient.joinGroup(new InetSocketAddress(_GroupIP, _GroupPort), NetworkInterface.getByInetAddress(InetAddress.getByName(ipList.get(ip_Index % ipList.size()))));
                            }
                            WriteDebug("Recvice.");
                            // DatagramPacket discards any part of a datagram beyond 8192 bytes.
                            byte[] buff = new byte[8192];
                            DatagramPacket packet = new DatagramPacket(buff, buff.length);
                            udpClient.receive(packet);
                            // Only getLength bytes are decoded, using the platform default
                            // charset.
                            String message = new String(packet.getData(), 0, packet.getLength());
                            if (!message.equals(null)) {
                                WriteDebug(message);
                                WriteDeviceInfo(message);
                            } else {
                                WriteDebug("Read Len: -1.");
                            }
                            isException=false;
                        } catch (Exception e) {
                            // Reached for any failure, including a close by the rotation thread or
                            // by Stop. After Stop the loop condition is false, so no new socket is
                            // opened.
                            WriteDebug("多网卡轮循，切换到下一网卡...");
                            // The next pass opens a new socket, so this one is closed.
                            if (udpClient != null) {
                                udpClient.close();
                            }
                            isException=true;
                        }
                        ip_Index++;
                    }
                }
            });

            prcThread.setDaemon(true);
            prcThread.start();

            // 多网卡时定时关闭套接字，使接收线程切换到下一网卡
            Thread rotateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // With one address or none, this thread exits at once, and the receiver keeps
                    // its single socket until Stop.
                    while (IsStartOrStop && ipList.size() > 1) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Closing from this thread makes the receive in the other thread throw,
                        // which moves it to the next interface.
                        if(udpClient!=null)
                        {
                            udpClient.close();
                        }
                    }
                }
            });
            rotateThread.setDaemon(true);
            rotateThread.start();
        }
    }

    /**
     * Closing first ends a blocked receive. Clearing the flag then stops both loops at their next
     * check.
     */
    public void Stop(){
        if (udpClient != null) {
            udpClient.close();
        }
        udpClient=null;
        IsStartOrStop = false;
    }

    private void WriteDebug(String msg) {
        synchronized (this) {
            if (iMsg != null) {
                iMsg.DebugMsg(msg);
            }
        }
    }

    private void WriteDeviceInfo(String msg) {
        synchronized (this) {
            if (iMsg != null) {
                iMsg.DeviceInfo(new Device_Mode(msg));
            }
        }
    }

    /**
     * Collects the IPv4 addresses of every interface in enumeration order, with no filter for
     * loopback or down interfaces. If enumeration throws, the addresses gathered so far are
     * returned, which may be an empty list.
     */
    public static List<String> getLocalIPList() {
        List<String> ipList = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (inetAddress != null && inetAddress instanceof Inet4Address) {
                        String ip = inetAddress.getHostAddress();
                        ipList.add(ip);
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ipList;
    }

}
