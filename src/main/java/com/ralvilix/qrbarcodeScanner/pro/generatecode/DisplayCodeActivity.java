/*
 * Turns the content passed in the launching Intent into a QR code or another barcode image, shows
 * it with the current size and colours from QrSettings, and lets the user save or share it.
 * onCreate builds the toolbar, then setupContent reads the extras, picks the format from the
 * "type" extra, and builds qrBitmap. QR codes go through QrEncoder, in contact or other mode;
 * other formats go through encodeBitmap. The size and colour rows open picker screens, and any OK
 * result reruns setupContent so the image is rebuilt from the updated QrSettings. Save and share
 * first ask for storage permission through PermissionHelper, which onRequestPermissionsResult
 * feeds.
 */
package com.ralvilix.qrbarcodeScanner.pro.generatecode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.ralvilix.qrbarcodeScanner.pro.R;
import com.ralvilix.qrbarcodeScanner.pro.utility.MediaSaveTask;
import com.ralvilix.qrbarcodeScanner.pro.utility.PermissionHelper;
import com.ralvilix.qrbarcodeScanner.pro.utility.QrSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

public class DisplayCodeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read from the "QrCodeType" extra and checked only when type is the QR_CODE name, to choose
     * between contact and other content encoding.
     */
    private String qrCodeType;
    Bundle extras;
    private LinearLayout sizeLayout, frontColorLayout, backColorLayout;
    private ImageView qrImageView, saveButton, shareButton;
    private TextView typeText, sizeText, frontColorText, backColorText;
    /**
     * text is the content to encode; type is a BarcodeFormat constant name, and it also appears in
     * the toolbar title and in saved file names.
     */
    private String text, type;
    ImageButton backButton;
    private View frontColorView, backColorView;
    private PermissionHelper permissionHelper;
    public Toolbar toolbar;
    /**
     * The last image built; save and share taps are ignored while it is null.
     */
    Bitmap qrBitmap;
    /**
     * Appended to saved file names and raised after every save attempt, so two saves stamped with
     * the same second still get different names, for example "_1" and then "_2".
     */
    int fileIndex = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispay_code);
        fileIndex = 1;
        permissionHelper = new PermissionHelper(this);
        initToolbar();
        setupContent();
    }


    /**
     * The built-in title and home button are turned off. The toolbar's own back, save and share
     * views are shown instead, and all three route to onClick.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        toolbar.setTitle("");
        backButton = (ImageButton) toolbar.findViewById(R.id.ibBack);
        backButton.setImageResource(R.drawable.back);
        backButton.setVisibility(View.VISIBLE);
        typeText = (TextView) toolbar.findViewById(R.id.txtTitle);
        saveButton = (ImageView) toolbar.findViewById(R.id.ibLRight2);
        shareButton = (ImageView) toolbar.findViewById(R.id.ibLRight1);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setImageResource(R.drawable.save);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setImageResource(R.drawable.share_white);
        shareButton.setOnClickListener(this);

    }

    /**
     * Matches type against each constant's toString, which is its name, such as "EAN_13". QR_CODE
     * is not listed and, like null or any unknown name, gives null; the QR path in setupContent
     * never uses this result.
     */
    private BarcodeFormat getBarcodeFormat() {
        if (BarcodeFormat.CODE_39.toString().equals(type)) {
            return BarcodeFormat.CODE_39;
        } else if (BarcodeFormat.PDF_417.toString().equals(type)) {
            return BarcodeFormat.PDF_417;
        } else if (BarcodeFormat.CODABAR.toString().equals(type)) {
            return BarcodeFormat.CODABAR;
        } else if (BarcodeFormat.DATA_MATRIX.toString().equals(type)) {
            return BarcodeFormat.DATA_MATRIX;
        } else if (BarcodeFormat.AZTEC.toString().equals(type)) {
            return BarcodeFormat.AZTEC;
        } else if (BarcodeFormat.CODE_128.toString().equals(type)) {
            return BarcodeFormat.CODE_128;
        } else if (BarcodeFormat.ITF.toString().equals(type)) {
            return BarcodeFormat.ITF;
        } else if (BarcodeFormat.EAN_8.toString().equals(type)) {
            return BarcodeFormat.EAN_8;
        } else if (BarcodeFormat.EAN_13.toString().equals(type)) {
            return BarcodeFormat.EAN_13;
        } else if (BarcodeFormat.UPC_A.toString().equals(type)) {
            return BarcodeFormat.UPC_A;
        }
        return null;
    }

    /**
     * Runs from onCreate and again after every OK picker result, so it rereads the size and colour
     * labels from QrSettings, binds the listeners again and re-encodes the image each time.
     */
    private void setupContent() {
        extras = getIntent().getExtras();
        qrImageView = (ImageView) findViewById(R.id.iv);
        frontColorView = findViewById(R.id.VFront);
        backColorView = findViewById(R.id.VBAck);
        sizeText = (TextView) findViewById(R.id.tvSize);
        frontColorText = (TextView) findViewById(R.id.tvFrontColor);
        backColorText = (TextView) findViewById(R.id.tvBackColor);
        sizeText.setText(QrSettings.sizeText);
        backColorText.setText(QrSettings.backColorText);
        frontColorText.setText(QrSettings.frontColorText);
        frontColorView.setBackgroundColor(QrSettings.frontColor);
        backColorView.setBackgroundColor(QrSettings.backColor);
        sizeLayout = (LinearLayout) findViewById(R.id.llSize);
        frontColorLayout = (LinearLayout) findViewById(R.id.llFrontColor);
        backColorLayout = (LinearLayout) findViewById(R.id.llBackColor);
        sizeLayout.setOnClickListener(this);
        frontColorLayout.setOnClickListener(this);
        backColorLayout.setOnClickListener(this);
        // Without extras, text, type and qrCodeType keep their current values, which are null on
        // the first run.
        if (extras != null) {
            text = extras.getString("text");
            qrCodeType = extras.getString("QrCodeType");
            type = extras.getString("type");
        }
        typeText.setText(type);
        final BarcodeFormat format = getBarcodeFormat();

        try {
            // Calling equals on the constant name keeps this check from throwing when type is
            // null.
            if (BarcodeFormat.QR_CODE.toString().equals(type)) {

                // When type is QR_CODE, qrCodeType must be non-null here.
                if (qrCodeType.equals(ExtraKeys.ContentTypes.contactType)) {
                    qrBitmap = createContactQr(text, QrSettings.width);
                } else {
                    qrBitmap = createTextQr(text, QrSettings.width, qrCodeType);
                }
            } else {
                // Non-QR formats use both QrSettings.width and QrSettings.height; the QR path
                // passes only the width.
                qrBitmap = encodeBitmap(text, format, QrSettings.width, QrSettings.height);
            }

            // A null result, such as content the format rejects, leaves the view showing whatever
            // image it had before.
            if (qrBitmap != null) {
                qrImageView.setImageBitmap(qrBitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(final View view) {
        // Dispatches on view identity; the save and share branches also require a built bitmap.
        if (view == backButton) {
            finish();
        } else if (view == sizeLayout) {
            // The request codes are not checked in onActivityResult; any OK result from any picker
            // triggers a rebuild.
            startActivityForResult(new Intent(this, SelectSizeActivity.class), 1000);
        } else if (view == frontColorLayout) {

            startActivityForResult(new Intent(this, SelectColorActivity.class).putExtra(
                    "isFrontColor", true), 1001);
        } else if (view == backColorLayout) {

            startActivityForResult(new Intent(this, SelectColorActivity.class).putExtra(
                    "isFrontColor", false), 1002);
        } else if (view == saveButton && qrBitmap != null) {

            // Saving happens only in onGranted; on denial nothing is written and no message is
            // shown.
            permissionHelper
                    .requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 104, new PermissionHelper.Callback() {


                        @Override
                        public void onGranted(int request) {
                            saveImage();
                        }

                        @Override
                        public void onDenied(int request) {

                        }


                    });

        } else if (view == shareButton && qrBitmap != null) {
            permissionHelper
                    .requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 104, new PermissionHelper.Callback() {


                        @Override
                        public void onGranted(int request) {
                            // Always writes "Share.png" at the external storage root, replacing
                            // the previous share file, and adds it to MediaStore before sending.
                            String path = Environment.getExternalStorageDirectory().toString();
                            File file = new File(path, "Share.png");
                            OutputStream fOutputStream = null;

                            try {
                                fOutputStream = new FileOutputStream(file);
                                qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
                                fOutputStream.flush();
                                fOutputStream.close();
                                MediaStore.Images.Media.insertImage(getContentResolver(),
                                        file.getAbsolutePath(), file.getName(), file.getName());
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("image/png");
                            i.putExtra(Intent.EXTRA_STREAM,
                                    Uri.fromFile(file));
                            // A chooser is shown so the user picks the target app for the PNG.
                            startActivity(Intent.createChooser(i, getString(R.string.share_image_using)));

                        }

                        @Override
                        public void onDenied(int request) {

                        }


                    });
        }

    }

    /**
     * Names the file as timestamp, then type, then "_" and fileIndex, for example
     * "<ddMMyy_hhmmss>CODE_128_1.png". hh is the 12-hour clock, so a morning time and an afternoon
     * time with the same clock reading give the same stamp, and only fileIndex tells those saves
     * apart.
     */
    private void saveImage() {
        String timeStamp = new SimpleDateFormat("ddMMyy_hhmmss").format(new Date());
        String path = Environment.getExternalStorageDirectory().toString();
        File file = new File(path, "" + timeStamp + type + "_" + fileIndex + ".png");
        OutputStream fOutputStream = null;

        try {
            fOutputStream = new FileOutputStream(file);
            qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
            fOutputStream.flush();
            fOutputStream.close();
            // After the PNG is written, it is added to MediaStore, and the same bitmap, a title
            // made from type and a string resource, and the file path go to MediaSaveTask.
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(),
                    file.getName(), file.getName());
            MediaSaveTask mediaSaveTask = new MediaSaveTask(this, type + " " + getString(R.string.generate_), file.getAbsolutePath());
            mediaSaveTask.execute(qrBitmap);
            Toast.makeText(this, getString(R.string.file_save_at) + " " + file.getAbsolutePath(),
                    Toast.LENGTH_SHORT).show();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Outside the try block, so the index advances even when the write failed.
        fileIndex++;
    }

    // Returns "UTF-8" when the text holds a character outside Latin-1, otherwise null.
    private static String detectEncoding(CharSequence contents) {
        // Checks one UTF-16 char at a time: "é" (0xE9) stays within 0xFF and yields no hint, while
        // "€" (0x20AC) returns "UTF-8" at once.
        for (int characterIndex = 0; characterIndex < contents.length(); characterIndex++) {
            int c = contents.charAt(characterIndex);
            if (c > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Starts from a 1×1 bitmap that is returned if encoding throws. Contact fields are copied from
     * extras with renamed keys: "address" becomes "postal", and "web" goes under ExtraKeys.urlKey.
     */
    public Bitmap createContactQr(String text, int width) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        Bundle bundle = new Bundle();
        bundle.putString("name", extras.getString("name"));
        bundle.putString("postal", extras.getString("address"));
        bundle.putString("email", extras.getString("email"));
        bundle.putString("phone", extras.getString("phone"));
        bundle.putString(ExtraKeys.urlKey, extras.getString("web"));

        QrEncoder qrEncoder = new QrEncoder(text, bundle, ExtraKeys.ContentTypes.contactType, BarcodeFormat.QR_CODE.toString(), width);

        try {
            bitmap = qrEncoder.encode();
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Puts the text field under "name" and passes the text argument as content; setupContent
     * passes that same field, so both hold the same string. A 1×1 bitmap is returned if encoding
     * fails.
     */
    public Bitmap createTextQr(String text, int width, String qrCodeType) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bundle bundle = new Bundle();
        bundle.putString("name", this.text);
        QrEncoder qrEncoder = new QrEncoder(text, bundle, qrCodeType, BarcodeFormat.QR_CODE.toString(), width);
        try {
            bitmap = qrEncoder.encode();
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns null for null contents and for content the writer rejects with
     * IllegalArgumentException, such as letters given to a digits-only format. A CHARACTER_SET
     * hint is passed only when detectEncoding finds a character above 0xFF.
     */
    static Bitmap encodeBitmap(String contents, BarcodeFormat format, int desiredWidth,
            int desiredHeight) throws WriterException {
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        String encoding = detectEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;

        try {
            result = writer.encode(contents, format, desiredWidth, desiredHeight, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        // The size comes from the returned matrix, not from desiredWidth and desiredHeight, so the
        // bitmap always matches what the writer produced.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row: for a width of 300, pixel (5, 2) lands at index
            // 2*300+5 = 605. Set modules take the front colour and clear ones take the back
            // colour.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? QrSettings.frontColor
                        : QrSettings.backColor;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride is width because the array holds rows with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current image and labels as they are.
        if (resultCode == Activity.RESULT_OK) {
            setupContent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            // Forwarded so PermissionHelper can run the onGranted or onDenied callback for the
            // save or share request.
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
