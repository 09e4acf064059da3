/*
 * Static fields shared by every screen for the life of the process, starting at 400 by 400 in
 * black on white. The text fields are not derived from the numbers, so whoever changes a size or
 * colour must set its text as well.
 */
package com.ralvilix.qrbarcodeScanner.pro.utility;

import android.graphics.Color;

/**
 * The code screen's size and colours, set by the size and colour pickers and read by
 * DisplayCodeActivity on every redraw.
 */
public class QrSettings {
    public static int frontColor = Color.BLACK;
    public static int backColor = Color.WHITE;
    public static String frontColorText = "Black";
    public static String backColorText = "White";
    public static String sizeText = "(400 x 400)";
    public static int width = 400;
    public static int height = 400;
}
