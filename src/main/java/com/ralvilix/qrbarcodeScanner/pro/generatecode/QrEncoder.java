/*
 * Turns user input into the text of a barcode and draws it. The constructor only stores the input.
 * encode() builds the content with getContents and passes it, with the format name and width, to
 * DisplayCodeActivity.encodeBitmap. Email, phone and SMS text gets a URI scheme prefix, a contact
 * becomes a MECARD assembled from the bundle, and any other type passes the text through
 * unchanged.
 */
package com.ralvilix.qrbarcodeScanner.pro.generatecode;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

/**
 * Draws a QR code for one content type: the type decides how the text, or for a contact the
 * bundle's fields, are written into the code.
 */
public class QrEncoder {
    private final String text, type, format;
    private final Bundle bundle;
    private final int width;

    public QrEncoder(String text, Bundle bundle, String type, String format, int width) {
        this.text = text;
        this.bundle = bundle;
        this.type = type;
        this.format = format;
        this.width = width;
    }

    /**
     * A square code of the given width, in the QrSettings colours.
     */
    public Bitmap encode() throws WriterException {
        // format must be an exact BarcodeFormat name such as "QR_CODE", since valueOf throws
        // IllegalArgumentException for any other string. The width is used for both sides.
        return DisplayCodeActivity.encodeBitmap(getContents(), BarcodeFormat.valueOf(format), width, width);
    }

    private String getContents() {
        if (ExtraKeys.ContentTypes.emailType.equals(type)) {
            return "mailto:" + text;
        } else if (ExtraKeys.ContentTypes.phoneType.equals(type)) {
            // For example, the text "123" becomes "tel:123"; the text itself is not checked or
            // escaped.
            return "tel:" + text;
        } else if (ExtraKeys.ContentTypes.smsType.equals(type)) {
            return "sms:" + text;
        } else if (ExtraKeys.ContentTypes.contactType.equals(type)) {
            // A MECARD, e.g. "MECARD:N:Ann;TEL:123;;". Empty fields are left out.
            StringBuilder card = new StringBuilder("MECARD:");
            appendField(card, "N", bundle.getString("name"));
            appendField(card, "ADR", bundle.getString("postal"));
            appendField(card, "TEL", bundle.getString("phone"));
            appendField(card, "EMAIL", bundle.getString("email"));
            appendField(card, "URL", bundle.getString(ExtraKeys.urlKey));
            // Each field already ends in ';'. This extra one closes the card, giving the ";;"
            // ending, or "MECARD:;" when every field is blank.
            return card.append(';').toString();
        }
        return text;
    }

    /**
     * Skips null or blank values. Backslash, semicolon, colon and comma are each escaped with a
     * backslash, so "Main St; 5" is written as "ADR:Main St\; 5;".
     */
    private static void appendField(StringBuilder card, String name, String value) {
        if (value != null && !value.trim().equals("")) {
            card.append(name).append(':').append(value.replaceAll("([\\\\;:,])", "\\\\$1")).append(';');
        }
    }
}
