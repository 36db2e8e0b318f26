package com.aldatro.iiot.constants;

/**
 * ESC/POS commands. The font commands use ESC ! so each one replaces the previous style.
 */
public class PrinterCommands {

    public static byte[] normalFont = {0x1B, 0x21, 0x00};
    public static byte[] bold = {0x1B, 0x21, 0x08};
    // Bold, double height and double width.
    public static byte[] bigAndBold = {0x1B, 0x21, 0x38};

    public static byte[] leftAlign = {0x1B, 0x61, 0x00};
    public static byte[] middleAlign = {0x1B, 0x61, 0x01};

    // Partial cut.
    public static byte[] cut = {0x1D, 0x56, 0x01};

    // One full line of normal font: 48 columns on 3 inch paper, 32 on 2 inch.
    public static String splitLine = "------------------------------------------------\n";
    public static String splitLine2Inch = "--------------------------------\n";
}
