/*
 * Builds the bytes for a printer test page: a centred large bold title, a line naming the paper
 * width and connection, a divider chosen by width, a bold status line, then a feed and a cut. feed
 * is also usable on its own to make a line-feed command.
 */
package com.aldatro.iiot.invoice;

import com.aldatro.iiot.constants.PrinterCommands;
import com.aldatro.iiot.helper.LogUtils;

import java.io.ByteArrayOutputStream;

/**
 * Line feeds and the printer settings' test page.
 */
public class TestPrints {

    // ESC d n: prints the buffer and feeds n lines. Zero or less feeds nothing.
    public static byte[] feed(int lines) {
        // Returning an empty array lets callers write the result without a check, because writing
        // it adds nothing to the stream.
        if (lines <= 0)
            return new byte[0];
        // The count is capped at 255 because n is a single byte, so feed(300) gives 0x1B 0x64
        // 0xFF.
        return new byte[]{0x1B, 0x64, (byte) Math.min(lines, 255)};
    }

    public static byte[] getBytes(String width, String connection) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byteArrayOutputStream.write(PrinterCommands.middleAlign);
            byteArrayOutputStream.write(PrinterCommands.bigAndBold);
            byteArrayOutputStream.write("TEST PRINT\n".getBytes());
            byteArrayOutputStream.write(PrinterCommands.normalFont);
            byteArrayOutputStream.write((width + " paper, " + connection + "\n").getBytes());
            byteArrayOutputStream.write(PrinterCommands.leftAlign);
            // Only "2 Inch", in any letter case, picks the narrow divider, and every other width
            // gets the standard one.
            if (width.equalsIgnoreCase("2 Inch"))
                byteArrayOutputStream.write(PrinterCommands.splitLine2Inch.getBytes());
            else
                byteArrayOutputStream.write(PrinterCommands.splitLine.getBytes());
            byteArrayOutputStream.write(PrinterCommands.bold);
            byteArrayOutputStream.write("Printer is working\n".getBytes());
            byteArrayOutputStream.write(PrinterCommands.normalFont);
            byteArrayOutputStream.write(feed(3));
            byteArrayOutputStream.write(PrinterCommands.cut);
        } catch (Exception ex) {
            // If any write throws, the error is logged and the bytes written before it are still
            // returned.
            LogUtils.e(ex);
        }
        return byteArrayOutputStream.toByteArray();
    }
}
