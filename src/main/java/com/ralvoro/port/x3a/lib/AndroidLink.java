/*
 * Wraps a Serial device file as a byte link. open parses a device:speed[:databits:stopbits]
 * string, opens the device and sets the line options. read returns at most the bytes already
 * reported available, and write writes and then flushes. Every method returns 0 or does nothing
 * while no link is open, and I/O failures come back as 0.
 */
package com.ralvoro.port.x3a.lib;

import java.io.File;
import java.io.IOException;

public class AndroidLink
{
    private Serial link = null;

    public void close() {
        if (null == link) {
            return;
        }

        link.close();
        link = null;
    }

    public boolean open(String conf) {
        // A string with no colon has no param[1], so it throws instead of returning false, as does
        // a non-numeric speed.
        String []param = conf.split(":");
        String ComStr = param[0];
        int bps = Integer.parseInt(param[1]);
        int parity = 0; // 0=None, 1=Odd, 2=Even
        int databits = 8;
        int stopbits = 1;
        // Data and stop bits are read only when there are exactly four fields. For example,
        // "/dev/ttyS1:115200:7:2" gives 7 and 2, while three or five fields keep 8 and 1.
        if (param.length == 4) {
            databits = Integer.parseInt(param[2]);
            stopbits = Integer.parseInt(param[3]);
        }

        if (stopbits == 0) {
            stopbits = 1;
        }

        if (param[1].equalsIgnoreCase("E") || param[1].equalsIgnoreCase("EVEN")) {
            parity = 2;
        } 
        else if (param[1].equalsIgnoreCase("O") || param[1].equalsIgnoreCase("ODD")) {
            parity = 1;
        }

        try {

            File tty_link = new File(ComStr);
            // Any previous link is closed first, so only one device is held at a time.
            close();
            link = new Serial(tty_link);
            if (null == link) {
                return false;
            }

            link.setOption(bps, parity, databits, stopbits);
        }
        catch (SecurityException e) {
            return false;
        }
        catch (IOException e) {
            // The new link is closed on an I/O failure, so link is null again and later calls
            // return 0.
            close();
            return false;
        }

        return true;
    }

    public int read(byte[] buf, int offset, int length) {
        if (null == link) {
            return 0;
        }

        try {
            // Check if input stream is ready.
            int valid = link.getInputStream().available();
            // Returns 0 when nothing is waiting, so callers poll rather than block.
            if (valid <= 0) {
                return 0;
            }

            // Clips the request to what is available. Asking for 10 bytes when 4 are waiting reads
            // at most 4.
            if (length > valid) {
                length = valid;
            }

            return link.getInputStream().read(buf, offset, length);
        }
        catch (IOException e) {
            return 0;
        }
    }

    public int write(byte[] buf, int offset, int length) {
        if (null == link) {
            return 0;
        }

        try {
            link.getOutputStream().write(buf, offset, length);
            link.getOutputStream().flush();
            // Reports the full requested length once the write and flush succeed.
            return length;
        }
        catch (IOException e) {
            return 0;
        }
    }

    public byte[] xfer(byte[] buf, int offset, int length) {
        return null;
    }

    public void clear_input() {
        if (null == link) {
            return;
        }

        link.flushInput();
    }

    public void clear_output() {
    }
}
