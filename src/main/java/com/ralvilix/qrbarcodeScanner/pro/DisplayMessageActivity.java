/*
 * Shows one scan result on a toolbar screen. onCreate takes its data from the launching intent's
 * extras, from one of two sources. The first is a stored row fetched through DatabaseHelper. The
 * second is a freshly decoded Barcode, whose format number getFormatName turns into text and which
 * is stamped with the current time. Depending on CameraSettings, a fresh scan is then saved,
 * copied to the clipboard and handed to a viewer. Both paths end by filling the same three text
 * views. onBackPressed decides whether leaving this screen starts MainActivity again.
 */
package com.ralvilix.qrbarcodeScanner.pro;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;
import com.ralvilix.qrbarcodeScanner.pro.utility.CameraSettings;
import com.ralvilix.qrbarcodeScanner.pro.utility.DatabaseHelper;
import com.ralvilix.qrbarcodeScanner.pro.utility.HistoryEntry;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Result screen. Opened with a scanned barcode under "result", it shows, stores, copies and opens
 * it as the settings say; opened from the history with "Display" and "barcodeId", it shows that
 * stored entry only.
 */
public class DisplayMessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_message);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the toolbar's own txtTitle view carries the label
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.txtTitle)).setText(getString(R.string.lbl_result));
        ImageButton backButton = (ImageButton) toolbar.findViewById(R.id.ibBack);
        backButton.setImageResource(R.drawable.back);
        // The arrow goes through onBackPressed so it gets the same task-root handling as the
        // system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Bundle extras = getIntent().getExtras();
        DatabaseHelper database = new DatabaseHelper(this);
        String type, date, result;
        // getBoolean yields false when the key is absent, so an intent that carries only "result"
        // takes the scan branch.
        if (extras.getBoolean("Display")) {
            // The database is open only around this single lookup.
            database.open();
            HistoryEntry entry = database.getEntry(extras.getString("barcodeId"));
            database.close();
            type = entry.getType();
            date = entry.getDate();
            result = entry.getResult();
        } else {
            Barcode barcode = extras.getParcelable("result");
            type = getFormatName(barcode.format);
            // Day, month and year, then 24-hour time, all zero-padded; this exact text is both
            // stored and shown.
            date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
            result = barcode.rawValue;
            CameraSettings settings = new CameraSettings(this);
            // History is on unless switched off, so by default every camera or gallery scan adds a
            // row.
            if (settings.isHistoryEnabled()) {
                database.open();
                database.insertEntry(type, date, result);
                database.close();
            }
            // Copying is off by default. The format name becomes the clip's label and the raw
            // value its text.
            if (settings.isCopyEnabled()) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(type, result));
                Toast.makeText(this, R.string.msg_copied, Toast.LENGTH_SHORT).show();
            }
            if (settings.isUrlEnabled() && URLUtil.isNetworkUrl(result)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result)));
            }
        }
        ((TextView) findViewById(R.id.tvType)).setText(type);
        ((TextView) findViewById(R.id.tvDate)).setText(date);
        ((TextView) findViewById(R.id.tvResult)).setText(result);
    }

    /**
     * The format's name as the generator spells it, e.g. "QR_CODE" or "EAN_13".
     */
    private static String getFormatName(int format) {
        switch (format) {
            case Barcode.CODE_128: return "CODE_128";
            case Barcode.CODE_39: return "CODE_39";
            case Barcode.CODE_93: return "CODE_93";
            case Barcode.CODABAR: return "CODABAR";
            case Barcode.DATA_MATRIX: return "DATA_MATRIX";
            case Barcode.EAN_13: return "EAN_13";
            case Barcode.EAN_8: return "EAN_8";
            case Barcode.ITF: return "ITF";
            case Barcode.QR_CODE: return "QR_CODE";
            case Barcode.UPC_A: return "UPC_A";
            case Barcode.UPC_E: return "UPC_E";
            // The constant is PDF417, but the returned name gets an underscore: "PDF_417".
            case Barcode.PDF417: return "PDF_417";
            case Barcode.AZTEC: return "AZTEC";
            // Any format number not listed, including ones the detector may report in future, is
            // shown and stored as "UNKNOWN".
            default: return "UNKNOWN";
        }
    }

    /**
     * After a camera scan the scanner has finished itself, so when this screen is the task's root
     * a fresh scanner is started before it goes.
     */
    @Override
    public void onBackPressed() {
        // When another activity of this task lies below, finishing alone returns to it and no new
        // MainActivity is started.
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
