/*
 * Integer codes numbered 0 to 5; SELECTED is a mutable static starting at QR_HISTORY (4), and
 * SELECTION holds the string "selected".
 */
package com.valvifen.qrbarcodescanner.utils;

public class Constant {

    public static final int QR_DETAIL_EXTRA = 0;
    public static final int QR_SCAN = 1;
    public static final int QR_GENERATE_CODE = 2;
    public static final int QR_DECODE = 3;
    public static final int QR_HISTORY = 4;
    public static final int QR_PRIVACY = 5;

    public static int SELECTED = QR_HISTORY;
    public static String SELECTION = "selected";
}
