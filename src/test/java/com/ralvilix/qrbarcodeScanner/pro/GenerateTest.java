/*
 * Robolectric tests of the code generator. They drive the generate screen of MainActivity, the
 * type, size and colour pickers, and DisplayCodeActivity, and check each drawn code by decoding it
 * back with TestSupport.decode. The pickers are separate activities, so pick hands their results
 * back by hand. The code screen is built from the intent its host last started. GraphicsMode
 * NATIVE gives bitmaps real pixels, which decoding needs.
 */
package com.ralvilix.qrbarcodeScanner.pro;

import static com.ralvilix.qrbarcodeScanner.pro.TestSupport.clickDrawer;
import static com.ralvilix.qrbarcodeScanner.pro.TestSupport.decode;
import static com.ralvilix.qrbarcodeScanner.pro.TestSupport.idle;
import static com.ralvilix.qrbarcodeScanner.pro.TestSupport.nextScreen;
import static com.ralvilix.qrbarcodeScanner.pro.TestSupport.shownBitmap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvilix.qrbarcodeScanner.pro.generatecode.DisplayCodeActivity;
import com.ralvilix.qrbarcodeScanner.pro.generatecode.ExtraKeys;
import com.ralvilix.qrbarcodeScanner.pro.generatecode.QrEncoder;
import com.ralvilix.qrbarcodeScanner.pro.generatecode.SelectCodeTypeActivity;
import com.ralvilix.qrbarcodeScanner.pro.generatecode.SelectColorActivity;
import com.ralvilix.qrbarcodeScanner.pro.generatecode.SelectQRCodeTypeActivity;
import com.ralvilix.qrbarcodeScanner.pro.generatecode.SelectSizeActivity;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateTest {
    /**
     * The application context is used to build DisplayCodeActivity intents directly, without a
     * host screen.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Opens a picker from the host screen, taps one of its rows and hands its answer back. */
    private static void pick(Activity host, int opener, Class<? extends Activity> picker, int row) {
        // The opener click only records the picker's intent. The picker is then built from that
        // intent, so the extras it reads arrive as a real launch would deliver them.
        host.findViewById(opener).performClick();
        Intent request = nextScreen(host);
        Activity activity = Robolectric.buildActivity(picker, request).setup().get();
        // Pending main-looper work runs first, so the rows exist when getChildAt reads them.
        idle();
        ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(row).performClick();
        // The picker's result code and result intent are delivered to the host's onActivityResult,
        // as the system would deliver them.
        shadowOf(host).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        idle();
    }

    private static DisplayCodeActivity open(Intent intent) {
        return Robolectric.buildActivity(DisplayCodeActivity.class, intent).setup().get();
    }

    /**
     * Builds the code screen from the intent the host just started and decodes the bitmap shown in
     * its image view.
     */
    private static String codeShown(Activity host) throws Exception {
        DisplayCodeActivity code = open(nextScreen(host));
        return decode(shownBitmap((ImageView) code.findViewById(R.id.iv)));
    }

    @Test
    public void generateRefusesWrongInputAndDrawsTheCodeTyped() throws Exception {
        // Drawer position 2 opens the generate screen.
        MainActivity main = TestSupport.startMain();
        clickDrawer(main, 2);
        EditText field = main.findViewById(R.id.etOther);
        EditText name = main.findViewById(R.id.etName);
        TextView generate = main.findViewById(R.id.btnGenerate);
        // With no code type chosen, the button only shows the alert_code_type toast.
        generate.performClick();
        assertEquals(main.getString(R.string.alert_code_type), ShadowToast.getTextOfLatestToast());

        // Row 3 of the type picker is Code 128. The blank-field error then starts with the type
        // name and the field's label.
        pick(main, R.id.llCodeType, SelectCodeTypeActivity.class, 3);
        assertEquals("Code 128", ((TextView) main.findViewById(R.id.tvCodeType)).getText().toString());
        generate.performClick();
        assertEquals("Code 128 Text " + main.getString(R.string.alert_blank), field.getError().toString());
        field.setText("Code 128 text");
        generate.performClick();
        assertEquals("Code 128 text", codeShown(main));
        // Switching type clears the field, so after picking row 1 the field holds only the
        // appended "A0".
        pick(main, R.id.llCodeType, SelectCodeTypeActivity.class, 1);
        field.append("A0");
        assertEquals("A0", field.getText().toString());

        // Row 0 also needs a QR type to be picked. Until one is chosen, generating only shows the
        // alert_select_code toast.
        pick(main, R.id.llCodeType, SelectCodeTypeActivity.class, 0);
        generate.performClick();
        assertEquals(main.getString(R.string.alert_select_code), ShadowToast.getTextOfLatestToast());
        // QR type row 1 checks the field as an email address, and row 5 requires the name field.
        pick(main, R.id.llQRCodeType, SelectQRCodeTypeActivity.class, 1);
        field.setText("not an address");
        generate.performClick();
        assertEquals(main.getString(R.string.alert_email), field.getError().toString());
        pick(main, R.id.llQRCodeType, SelectQRCodeTypeActivity.class, 5);
        generate.performClick();
        assertEquals(main.getString(R.string.alert_name), name.getError().toString());
        pick(main, R.id.llQRCodeType, SelectQRCodeTypeActivity.class, 3);
        pick(main, R.id.llQRCodeType, SelectQRCodeTypeActivity.class, 0);
        field.setText("");
        field.append("QR text");
        generate.performClick();
        assertEquals("QR text", codeShown(main));
    }

    /** The phone's contacts app, serving the picked phone row. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME});
            cursor.addRow(new Object[]{"5551234", "Ann Lee"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return Phone.CONTENT_ITEM_TYPE;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactPickedFromThePhoneBecomesAContactQr() throws Exception {
        // Creating the provider with this ProviderInfo registers it for
        // ContactsContract.AUTHORITY, so the app's query of the picked row reaches Contacts.
        ProviderInfo contacts = new ProviderInfo();
        contacts.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(Contacts.class).create(contacts);
        MainActivity main = TestSupport.startMain();
        clickDrawer(main, 2);
        // ibLRight1 on the generate screen starts a pick of a phone number, which is checked
        // through the intent's MIME type.
        main.findViewById(R.id.ibLRight1).performClick();
        Intent pick = nextScreen(main);
        assertEquals(Phone.CONTENT_TYPE, pick.getType());
        // Any row id works here, because Contacts ignores the Uri.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, 1)));
        // The name and number from the provider row come back inside a MECARD contact code.
        assertEquals("MECARD:N:Ann Lee;TEL:5551234;;", codeShown(main));
    }

    @Test
    public void codeScreenRedrawsInThePickedSizeAndColourThenSavesAndShares() throws Exception {
        // The code screen is opened directly with the extras type, QrCodeType and text, without
        // going through the generate screen.
        DisplayCodeActivity code = open(new Intent(context, DisplayCodeActivity.class)
                .putExtra("type", "QR_CODE").putExtra("QrCodeType", "TEXT").putExtra("text", "drawn"));
        ImageView image = code.findViewById(R.id.iv);
        // Size row 4 is 600 by 600. The image is redrawn at that width, and the label follows.
        pick(code, R.id.llSize, SelectSizeActivity.class, 4);
        assertEquals(600, shownBitmap(image).getWidth());
        assertEquals("(600 x 600)", ((TextView) code.findViewById(R.id.tvSize)).getText().toString());
        pick(code, R.id.llFrontColor, SelectColorActivity.class, 4);
        assertEquals("Red", ((TextView) code.findViewById(R.id.tvFrontColor)).getText().toString());
        Bitmap red = shownBitmap(image);
        // ORing with RED leaves RED only for a pixel with no green or blue, such as the red
        // 0xFFFF0000. The white background 0xFFFFFFFF would fail. The next line checks that red on
        // white still decodes.
        assertEquals(Color.RED, red.getPixel(red.getWidth() / 2 - 1, red.getHeight() / 2 - 1) | Color.RED);
        assertEquals("drawn", decode(red));

        // The storage permissions are granted up front, so saving goes ahead without a request.
        shadowOf(code.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        code.findViewById(R.id.ibLRight2).performClick();
        // ibLRight2 writes the code as a PNG in external storage whose name ends in QR_CODE_1.png.
        // saved[0] throws if no such file was written.
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, file) -> file.endsWith("QR_CODE_1.png"));
        assertEquals("drawn", decode(BitmapFactory.decodeStream(new FileInputStream(saved[0]))));

        // ibLRight1 starts a chooser. The wrapped ACTION_SEND carries a stream Uri that points at
        // an existing file.
        code.findViewById(R.id.ibLRight1).performClick();
        Intent send = nextScreen(code).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(stream.getPath()).isFile());

        // EAN-13 takes 13 digits, so three digits cannot be encoded. After both buttons are
        // pressed, no screen has been started.
        DisplayCodeActivity rejected = open(new Intent(context, DisplayCodeActivity.class)
                .putExtra("type", "EAN_13").putExtra("text", "123"));
        rejected.findViewById(R.id.ibLRight2).performClick();
        rejected.findViewById(R.id.ibLRight1).performClick();
        assertNull(nextScreen(rejected));
    }

    @Test
    public void qrContentFollowsItsType() throws Exception {
        // The bundle is read only for the CONTACT type. Its empty email is left out of the card,
        // and the colon inside its URL comes back escaped with a backslash.
        Bundle contact = new Bundle();
        contact.putString("name", "Ann");
        contact.putString("phone", "123");
        contact.putString("email", "");
        contact.putString(ExtraKeys.urlKey, "http://a.example");
        // Each case holds the QR type, the typed text and the expected decoded content. The TEXT
        // case checks that non-ASCII characters survive encoding.
        String[][] cases = {
                {"EMAIL", "ann@example.com", "mailto:ann@example.com"},
                {"PHONE", "+4912", "tel:+4912"},
                {"SMS", "555", "sms:555"},
                {"URL", "http://x.example", "http://x.example"},
                {"TEXT", "Grüße, 5 €", "Grüße, 5 €"},
                {"CONTACT", "", "MECARD:N:Ann;TEL:123;URL:http\\://a.example;;"}};
        for (String[] c : cases) {
            // The encoder is built with format QR_CODE and size 300, and encode's bitmap is
            // decoded straight away, without any screen.
            assertEquals(c[2], decode(new QrEncoder(c[1], contact, c[0], "QR_CODE", 300).encode()));
        }
    }
}
