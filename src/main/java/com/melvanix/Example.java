/*
 * Console demo that connects to one reader over TCP, using the first argument or a default
 * address:port. After the user enters a first token, it starts continuous EPC reading on antenna 1
 * and prints each tag's EPC and TID through OutPutTags. It stops and closes the connection after
 * the user enters a second token.
 */
package com.melvanix;

import com.melvanix.ClouInterface.IAsynchronousMessage;
import com.melvanix.Protocol.Tag_Model;

import java.util.Scanner;

public class Example implements IAsynchronousMessage
{
    public static void main(String[] args) {
        try
        {
            Scanner sc = new Scanner(System.in);
            String connID = args.length > 0 ? args[0] : "192.168.1.116:9090";

            // Blocks until the user types a token before connecting.
            sc.next();
            Example mc = new Example();

            if (RFIDReader.CreateTcpConn(connID,mc))
            {
                System.out.println("connection success...");

                RFIDReader.Stop(connID);
                // 天线 1 循环读 6C 标签
                RFIDReader.Read_EPC(connID, "1|1");
            }
            else {
                System.out.println("connection failure!");
            }

            System.out.println("Reading...");

            // Runs even when the connection failed, so Stop and CloseConn are also called with an
            // ID that never connected.
            sc.next(); //输入任意内容后停止读取
            RFIDReader.Stop(connID);
            RFIDReader.CloseConn(connID);
        }
        catch(Exception ee){
            System.out.println("Exception："+ee.getMessage());
        }
    }

    /**
     * Called once for each tag reported on the connection.
     */
    @Override
    public void OutPutTags(Tag_Model tag)
    {
        System.out.println("EPC："+tag._EPC+" TID："+tag._TID);
    }

    /**
     * The remaining callbacks are required by the interface and ignore what they receive.
     */
    @Override
    public void WriteDebugMsg(String msg) {
    }

    @Override
    public void WriteLog(String msg) {
    }

    @Override
    public void PortConnecting(String connID){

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
    public void OutPutScanData(byte[] scandata){

    }
}
