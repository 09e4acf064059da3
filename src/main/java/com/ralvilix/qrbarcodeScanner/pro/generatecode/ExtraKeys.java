/*
 * Shared string names: three top-level keys, and in ContentTypes the QR content-type values that
 * GenerateCodeFragment compares against the type a picker returns and forwards as the "QrCodeType"
 * extra.
 */
package com.ralvilix.qrbarcodeScanner.pro.generatecode;

public class ExtraKeys {
    public static String noteKey = "NOTE_KEY";
    public static String urlKey = "URL_KEY";
    public static String emailKeys = "EMAIL_KEYS";


    public static class ContentTypes {
        public static String textType = "TEXT";
        public static String emailType = "EMAIL";
        public static String phoneType = "PHONE";
        public static String smsType = "SMS";
        public static String contactType = "CONTACT";
        public static String locationType = "LOCATION";
        public static String urlType = "URL";
    }
}
