/*
 * Interactive console loop that reads tokens from standard input and acts on the first listed
 * digit contained in each token. Digit 3 starts device search through RFIDReader with this object
 * as the callback, and digit 4 stops it. Digit 5 prints each network interface's flags and its
 * IPv4 addresses with their address-class flags, and digit 9 leaves the loop. The class implements
 * both callback interfaces by printing what it receives. It keeps the connection ID reported by
 * PortConnecting in a static field.
 */
package com.melvanix;

import com.melvanix.ClouInterface.IAsynchronousMessage;
import com.melvanix.ClouInterface.ISearchDevice;
import com.melvanix.Protocol.Device_Mode;
import com.melvanix.Protocol.Tag_Model;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Scanner;

public class MainClass implements IAsynchronousMessage, ISearchDevice
{
    static String connectID = "";

    public static void main(String[] args) {
        try
        {
            Scanner sc = new Scanner(System.in);

            MainClass mc = new MainClass();

            while (true)
            {
                System.out.println("输入1开始读标签，输入2停止,输入3写入EPC为“1234” ,输入9断开连接退出应用。  输入6测试");

                String readKey = sc.next();

                // Branches test for containment in order from 1 to 9. So the token "93" runs the 3
                // branch rather than exiting, and a token with no digit loops again.
                if (readKey.indexOf("1") >= 0)
                {

                }
                else if (readKey.indexOf("2") >= 0)
                {

                }
                else if (readKey.indexOf("3") >= 0)
                {
                    // Prints OK or failure depending on whether the search start reports success.
                    if (RFIDReader.StartSearchDevice(mc))
                    {
                        System.out.println("OK");
                    }
                    else
                    {
                        System.out.println("failure");
                    }
                }
                else if (readKey.indexOf("4") >= 0)
                {
                    RFIDReader.StopSearchDevice();
                }
                else if (readKey.indexOf("5") >= 0)
                {
                    try {

                        // Any SocketException from enumeration or from the flag getters is an
                        // IOException. It is caught below, which ends the listing silently and
                        // returns to the menu.
                        Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();

                        while(e.hasMoreElements()) {

                            NetworkInterface item = e.nextElement();

                            System.out.println(item.toString());

                            // Prints MTU, loopback, point-to-point, up and virtual, in that order.
                            System.out.println(item.getMTU() + " " + item.isLoopback() + " " + item.isPointToPoint() + " " + item.isUp() + " " + item.isVirtual());

                            for (InterfaceAddress address : item.getInterfaceAddresses())
                            {

                                // Only IPv4 addresses are printed, followed by their link-local,
                                // loopback, global-multicast and multicast flags.
                                if (address.getAddress() instanceof Inet4Address)
                                {
                                    Inet4Address inet4Address=(Inet4Address)address.getAddress();

                                    System.out.println(inet4Address.getHostAddress());

                                    System.out.println(""+ inet4Address.isLinkLocalAddress() + " " +inet4Address.isLoopbackAddress() + " " +inet4Address.isMCGlobal() + " " + inet4Address.isMulticastAddress());
                                }
                            }
                        }

                    }
                    catch (IOException ex)
                    {
                    }

                }
                else if (readKey.indexOf("6") >= 0)
                {

                }
                else if (readKey.indexOf("7") >= 0)
                {

                }
                else if (readKey.indexOf("8") >= 0)
                {

                }
                else if (readKey.indexOf("9") >= 0)
                {
                    // Ends main without closing any connection or search.
                    break;
                }

            }
        }
        catch(Exception ee){
            // Any other exception ends the menu loop.
            System.out.println("发生异常："+ee.getMessage());
        }
    }

    @Override
    public void OutPutTags(Tag_Model model)
    {
        // Printed for each tag reported on a connection.
        System.out.println("EPC："+model._EPC+" ANTNUM："+model._ANT_NUM);
    }

    //调试信息回调函数
    @Override
    public void WriteDebugMsg(String msg) {
        System.out.println("调试信息：     "+msg);
    }

    //日志信息回调函数
    @Override
    public void WriteLog(String msg) {
        System.out.println("日志信息：     "+msg);
    }

    //连接建立时回调，返回连接号
    @Override
    public void PortConnecting(String connID){
        System.out.println(connID);
        // Holds the most recent ID only. Later connections overwrite it.
        connectID=connID;
    }

    @Override
    public void PortClosing(String connID){

    }

    @Override
    public void OutPutTagsOver(){
    }

    @Override
    public void GPIControlMsg(int antID,int io,int status){
    }

    @Override
    public void DeviceInfo(Device_Mode model){
        // Only the IP of each discovered device is printed.
        System.out.println(model._IP);
    }

    @Override
    public void DebugMsg(String msg) {
        // Receives the raw datagram text and status lines from device search.
        System.out.println(msg);
    }

    @Override
    public void OutPutScanData(byte[] scandata)
    {
    }
}
