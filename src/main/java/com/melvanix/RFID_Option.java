/*
 * Wraps each reader operation as a request and reply over a connection that is looked up by ID in
 * RFIDReader.HP_CONNECT. Most methods build one protocol frame, send it with SendSingleFrame, then
 * block in WaitResponse for a reply of the same frame class, and return that reply's GetReturnData
 * text. They report failure as text rather than by throwing: the timeout string when no reply
 * comes back, the parameter-error string when a RuntimeException occurs. The two _Command helpers
 * build a frame without sending it and return its trimmed string form. Get6C_6B and STOP_6C_6B
 * start and stop a background polling loop through the static BaseConnect.Is6B_6C_Start flag.
 */
package com.melvanix;

import com.melvanix.Connect.BaseConnect;
import com.melvanix.Helper.Helper_String;
import com.melvanix.Protocol.Frame_0010_00;
import com.melvanix.Protocol.Frame_0010_01;
import com.melvanix.Protocol.Frame_0010_02;
import com.melvanix.Protocol.Frame_0010_03;
import com.melvanix.Protocol.Frame_0010_04;
import com.melvanix.Protocol.Frame_0010_05;
import com.melvanix.Protocol.Frame_0010_06;
import com.melvanix.Protocol.Frame_0010_07;
import com.melvanix.Protocol.Frame_0010_08;
import com.melvanix.Protocol.Frame_0010_09;
import com.melvanix.Protocol.Frame_0010_0A;
import com.melvanix.Protocol.Frame_0010_0B;
import com.melvanix.Protocol.Frame_0010_0C;
import com.melvanix.Protocol.Frame_0010_0D;
import com.melvanix.Protocol.Frame_0010_0E;
import com.melvanix.Protocol.Frame_0010_10;
import com.melvanix.Protocol.Frame_0010_11;
import com.melvanix.Protocol.Frame_0010_12;
import com.melvanix.Protocol.Frame_0010_13;
import com.melvanix.Protocol.Frame_0010_20;
import com.melvanix.Protocol.Frame_0010_40;
import com.melvanix.Protocol.Frame_0010_41;
import com.melvanix.Protocol.Frame_0010_42;
import com.melvanix.Protocol.Frame_0010_43;
import com.melvanix.Protocol.Frame_0010_50;
import com.melvanix.Protocol.Frame_0010_51;
import com.melvanix.Protocol.Frame_0010_52;
import com.melvanix.Protocol.Frame_0010_53;
import com.melvanix.Protocol.Frame_0010_FF;
import com.melvanix.Protocol.Frame_0101_00;
import com.melvanix.Protocol.Frame_0101_01;
import com.melvanix.Protocol.Frame_0101_02;
import com.melvanix.Protocol.Frame_0101_03;
import com.melvanix.Protocol.Frame_0101_04;
import com.melvanix.Protocol.Frame_0101_05;
import com.melvanix.Protocol.Frame_0101_06;
import com.melvanix.Protocol.Frame_0101_07;

public class RFID_Option {
    /**
     * Every send-and-wait method starts rt with this value, so it is what the caller gets back
     * when WaitResponse returns null.
     */
    private static final String S_TIMEOUT = "Timeout！";
    /**
     * Returned when a RuntimeException escapes building, sending or waiting, for example an
     * unparsable parameter or a connID with no connection.
     */
    private static final String S_EXCPTION = "Parameters error！";

    /**
     * Sends a Frame_0010_00 with no payload and returns the reply's text. The send-and-wait
     * methods below repeat these four steps, changing only the frame class and whether param is
     * passed in.
     */
    public static String GetReaderProperty(String connID) throws InterruptedException {
        // Setting rt to the timeout text first means a null reply needs no branch of its own: rt
        // is returned unchanged.
        String rt = S_TIMEOUT;
        try {
            Frame_0010_00 bf = new Frame_0010_00();
            // The connection is looked up again for each call. If connID has no entry, calling a
            // method on the null result throws a NullPointerException, and the catch below turns
            // it into the parameter-error text.
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            // The request's own class is passed in, so the reply is matched by frame type. A null
            // result leaves rt as the timeout text.
            Frame_0010_00 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_00.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            // Every runtime failure becomes the same string, so a caller cannot tell a bad
            // parameter from a missing connection or a failed send.
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends Frame_0010_FF with no payload. It does not clear Is6B_6C_Start, so it does not end the
     * loop started by Get6C_6B.
     */
    public static String StopReader(String connID) throws InterruptedException {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_FF bf = new Frame_0010_FF();
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_FF rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_FF.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * param is passed unparsed to the Frame_0010_01 constructor. Whatever checks the frame makes
     * on it happen there, and a RuntimeException it throws comes back as the parameter-error text.
     */
    public static String SetReaderPower(String connID, String param) throws InterruptedException {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_01 bf = new Frame_0010_01(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_01 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_01.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Same exchange with a Frame_0010_02 that carries no payload.
     */
    public static String GetReaderPower(String connID) throws InterruptedException {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_02 bf = new Frame_0010_02();
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_02 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_02.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_03 built from param.
     */
    public static String SetReaderRF(String connID, String param) throws InterruptedException {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_03 bf = new Frame_0010_03(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_03 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_03.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_04 with no payload.
     */
    public static String GetReaderRF(String connID) throws InterruptedException {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_04 bf = new Frame_0010_04();
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_04 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_04.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_0B built from param.
     */
    public static String SetEPCBaseBandParam(String connID, String param) throws InterruptedException {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_0B bf = new Frame_0010_0B(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_0B rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_0B.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_0C with no payload.
     */
    public static String GetEPCBaseBandParam(String connID) throws InterruptedException {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_0C bf = new Frame_0010_0C();
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_0C rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_0C.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Builds a Frame_0010_01 from param, the same frame class SetReaderPower sends, so the two
     * methods send identical requests for identical input.
     */
    public static String SetANTPowerParam(String connID, String param) throws InterruptedException {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_01 bf = new Frame_0010_01(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_01 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_01.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_02, the same frame class GetReaderPower sends, so the two return the same
     * kind of reply.
     */
    public static String GetANTPowerParam(String connID) throws InterruptedException {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_02 bf = new Frame_0010_02();
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_02 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_02.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * From here on the methods declare no checked exception. Sends a Frame_0010_05 built from
     * param.
     */
    public static String SetReaderWorkFrequency(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_05 bf = new Frame_0010_05(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_05 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_05.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_06 with no payload.
     */
    public static String GetReaderWorkFrequency(String connID) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_06 bf = new Frame_0010_06();
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_06 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_06.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_07 built from param.
     */
    public static String SetReaderANT(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_07 bf = new Frame_0010_07(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_07 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_07.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_08 with no payload.
     */
    public static String GetReaderANT(String connID) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_08 bf = new Frame_0010_08();
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_08 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_08.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_09 built from param.
     */
    public static String SetTagUpdateParam(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_09 bf = new Frame_0010_09(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_09 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_09.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_0A with no payload.
     */
    public static String GetTagUpdateParam(String connID) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_0A bf = new Frame_0010_0A();
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_0A rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_0A.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_0D built from param.
     */
    public static String SetReaderAutoSleepParam(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_0D bf = new Frame_0010_0D(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_0D rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_0D.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_0E with no payload.
     */
    public static String GetReaderAutoSleepParam(String connID) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_0E bf = new Frame_0010_0E();
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_0E rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_0E.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_10 built from param. The background loop in StartRead6B_6C also calls
     * this with param6C and throws away its return value.
     */
    public static String GetEPC(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_10 bf = new Frame_0010_10(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_10 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_10.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Starts the alternating read loop and returns at once. It never waits for a reader reply.
     */
    public static String Get6C_6B(String connID, String param6C, String param6B) {
        String rt = S_TIMEOUT;
        try {
            BaseConnect connect = RFIDReader.HP_CONNECT.get(connID);
            // Checked here so that an unknown connID fails before the flag is raised and before a
            // thread starts. The thread would otherwise fail on its own with a
            // NullPointerException, and the caller would not see it.
            if (connect == null) {
                return S_EXCPTION;
            }
            // The flag must be true before the thread starts, because the loop tests it before its
            // first read and would exit at once if it were false. It is static, so every
            // connection shares it. Calling this twice starts two threads that both poll while it
            // stays true.
            BaseConnect.Is6B_6C_Start = true;
            StartRead6B_6C(connID, param6C, param6B);
            // Success is reported as soon as the thread is started, before any read is tried. Read
            // results do not reach the caller through this method.
            rt = "0|OK！";
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rt;
    }

    /**
     * connID is ignored. Clearing the static flag ends every running loop, whatever its
     * connection. Each loop checks the flag only between full cycles, so one more 6C read and 6B
     * read, with up to 20 seconds of waiting, can still follow this call.
     */
    public static String STOP_6C_6B(String connID) {
        String rt = S_TIMEOUT;
        try {
            BaseConnect.Is6B_6C_Start = false;
            rt = "0|OK！";
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Builds a Frame_0010_10 only to get its string form. Nothing is sent, and connID is not used.
     */
    public static String GetEPC_Command(String connID, String param) {
        String rt = "";
        try {
            Frame_0010_10 bf = new Frame_0010_10(param);
            // The frame's bytes become a string through Helper_String.ByteToString, and the
            // trimming below works on that string's characters.
            rt = Helper_String.ByteToString(bf.GetFreamData(false));
            // Keeps the characters from index 2 up to length minus 4. A 20-character string
            // becomes substring(2, 16), which drops 2 characters at the front and 4 at the end. At
            // lengths 4 and 5 the end index falls below the start, substring throws, and the catch
            // returns an empty string.
            if (rt.length() > 3) {
                rt = rt.substring(2, 2 + (rt.length() - 6));
            }
        } catch (RuntimeException ex) {
            rt = "";
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_11 built from param.
     */
    public static String WriteEPC(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_11 bf = new Frame_0010_11(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_11 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_11.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_12 built from param.
     */
    public static String LockEPC(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_12 bf = new Frame_0010_12(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_12 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_12.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_40 built from param. The background loop calls this with param6B after
     * each GetEPC.
     */
    public static String Get6B(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_40 bf = new Frame_0010_40(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_40 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_40.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Same build-and-trim as GetEPC_Command, using Frame_0010_40. Nothing is sent and connID is
     * not used.
     */
    public static String Get6B_Command(String connID, String param) {
        String rt = "";
        try {
            Frame_0010_40 bf = new Frame_0010_40(param);
            rt = Helper_String.ByteToString(bf.GetFreamData(false));
            if (rt.length() > 3) {
                rt = rt.substring(2, 2 + (rt.length() - 6));
            }
        } catch (RuntimeException ex) {
            rt = "";
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_41 built from param.
     */
    public static String Write6B(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_41 bf = new Frame_0010_41(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_41 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_41.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_42 built from param.
     */
    public static String Lock6B(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_42 bf = new Frame_0010_42(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_42 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_42.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_43 built from param.
     */
    public static String GetLock6B(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_43 bf = new Frame_0010_43(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_43 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_43.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_13 built from param.
     */
    public static String DestroyEPC(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_13 bf = new Frame_0010_13(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_13 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_13.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_50 built from param.
     */
    public static String GetGB(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_50 bf = new Frame_0010_50(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_50 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_50.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_51 built from param.
     */
    public static String WriteGB(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_51 bf = new Frame_0010_51(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_51 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_51.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_52 built from param.
     */
    public static String LockGB(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_52 bf = new Frame_0010_52(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_52 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_52.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0010_53 built from param.
     */
    public static String DestroyGB(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_53 bf = new Frame_0010_53(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_53 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_53.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0101_00 built from param, from the second frame family imported above.
     */
    public static String SendCarrier(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            Frame_0101_00 bf = new Frame_0101_00(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0101_00 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0101_00.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Unlike the methods that hand param to the frame, this one parses param itself into two
     * signed bytes, for example "3|5". Parse errors become the parameter-error text.
     */
    public static String Set_0101_01(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            // The regex "[|]" matches a literal pipe, and limit -1 keeps trailing empty fields.
            // "3|" therefore gives an empty second field, which fails to parse rather than being
            // dropped.
            String[] array_param = param.split("[|]", -1);
            // Byte.parseByte accepts only -128 to 127. "200" throws NumberFormatException, and a
            // missing field throws ArrayIndexOutOfBoundsException. Both are runtime exceptions, so
            // both return the parameter-error text.
            Frame_0101_01 bf = new Frame_0101_01(Byte.parseByte(array_param[0]), Byte.parseByte(array_param[1]));
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0101_01 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0101_01.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0101_02 with no payload.
     */
    public static String Get_0101_02(String connID) {
        String rt = S_TIMEOUT;
        try {
            Frame_0101_02 bf = new Frame_0101_02();
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0101_02 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0101_02.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Expects four pipe-separated integers and converts each to a byte. Unlike Set_0101_01, this
     * accepts 0 to 255 for each field.
     */
    public static String Set_0101_03(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            String[] array_param = param.split("[|]", -1);
            // values 128..255 are mapped to their signed byte equivalents
            int value1 = Integer.valueOf(array_param[0]);
            // For example, 200 becomes 200 - 256 = -56, and 127 stays 127. Integer.valueOf throws
            // NumberFormatException on non-numeric text, which comes back as the parameter-error
            // text.
            value1 = value1 < 128 ? value1 : value1 - 256;
            int value2 = Integer.valueOf(array_param[1]);
            value2 = value2 < 128 ? value2 : value2 - 256;
            int value3 = Integer.valueOf(array_param[2]);
            value3 = value3 < 128 ? value3 : value3 - 256;
            int value4 = Integer.valueOf(array_param[3]);
            // The fourth value gets the same mapping inline, so "10|20|30|255" yields the bytes
            // 10, 20, 30 and -1.
            Frame_0101_03 bf = new Frame_0101_03((byte) value1, (byte) value2, (byte) value3, (byte) (value4 < 128 ? value4 : value4 - 256));
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0101_03 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0101_03.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Parses two signed bytes from param exactly as Set_0101_01 does, then sends a Frame_0101_04.
     */
    public static String Get_0101_04(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            String[] array_param = param.split("[|]", -1);
            Frame_0101_04 bf = new Frame_0101_04(Byte.parseByte(array_param[0]), Byte.parseByte(array_param[1]));
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0101_04 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0101_04.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0101_05 with no payload.
     */
    public static String Get_0101_05(String connID) {
        String rt = S_TIMEOUT;
        try {
            Frame_0101_05 bf = new Frame_0101_05();
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0101_05 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0101_05.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Parses two signed bytes from param as Set_0101_01 does, then sends a Frame_0101_06.
     */
    public static String Set_0101_06(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            String[] array_param = param.split("[|]", -1);
            Frame_0101_06 bf = new Frame_0101_06(Byte.parseByte(array_param[0]), Byte.parseByte(array_param[1]));
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0101_06 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0101_06.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    /**
     * Sends a Frame_0101_07 with no payload.
     */
    public static String Get_0101_07(String connID) {
        String rt = S_TIMEOUT;
        try {
            Frame_0101_07 bf = new Frame_0101_07();
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0101_07 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0101_07.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (RuntimeException ex) {
            rt = S_EXCPTION;
        }
        return rt;
    }

    // Alternates 6C and 6B reads on a background thread until Is6B_6C_Start is cleared
    private static void StartRead6B_6C(final String connID, final String param6C, final String param6B) {
        // The loop runs on its own thread so that Get6C_6B can return at once. A thread's stack
        // trace reaches neither that caller nor the reader replies.
        Thread prcThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The connection is read only once, to get its lock object. GetEPC and Get6B look
                // the connection up again by connID on every cycle.
                BaseConnect nowConnect = RFIDReader.HP_CONNECT.get(connID);
                Object waitObject = nowConnect._6B_6CLock;
                // The flag is tested only at the top of each full cycle, so a stop request takes
                // effect after the current 6B read and its wait finish.
                while (BaseConnect.Is6B_6C_Start) {
                    // wait needs this monitor, and calling it without the lock would throw
                    // IllegalMonitorStateException. The lock is held during each read, so other
                    // code that synchronizes on _6B_6CLock blocks until the thread reaches a wait.
                    synchronized (waitObject) {
                        try {
                            RFID_Option.GetEPC(connID, param6C);
                            // Releases the lock and pauses for up to 10000 ms. The pause ends
                            // early if another thread notifies _6B_6CLock.
                            waitObject.wait(10000L);
                            RFID_Option.Get6B(connID, param6B);
                            waitObject.wait(10000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // A daemon thread does not keep the JVM alive, so the loop ends without a stop call when
        // the program exits.
        prcThread.setDaemon(true);
        prcThread.start();
    }

    /**
     * This is an instance method, unlike the rest of the class, so it needs an RFID_Option object.
     * It sends a Frame_0010_20 built from param. It catches every Exception, not only runtime
     * ones, and maps each to the parameter-error text.
     */
    public String G2V2UntraceableOption(String connID, String param) {
        String rt = S_TIMEOUT;
        try {
            Frame_0010_20 bf = new Frame_0010_20(param);
            RFIDReader.HP_CONNECT.get(connID).SendSingleFrame(bf);
            Frame_0010_20 rtFrame = RFIDReader.HP_CONNECT.get(connID).WaitResponse(Frame_0010_20.class);
            if (rtFrame != null) {
                rt = rtFrame.GetReturnData();
            }
        } catch (Exception e) {
            rt = S_EXCPTION;
        }
        return rt;
    }
}
