/*
 * Robolectric tests of DisplayMessageActivity and the history screen. showScan passes a Barcode in
 * the result extra, and CameraSettings switches set beforehand steer copying, link opening and
 * storing. storedResults reads the database back to check what was saved. History rows are then
 * opened, long-pressed and deleted through MainActivity.
 */
package com.ralvilix.qrbarcodeScanner.pro;

import static com.ralvilix.qrbarcodeScanner.pro.TestSupport.clickDrawer;
import static com.ralvilix.qrbarcodeScanner.pro.TestSupport.idle;
import static com.ralvilix.qrbarcodeScanner.pro.TestSupport.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.ralvilix.qrbarcodeScanner.pro.utility.CameraSettings;
import com.ralvilix.qrbarcodeScanner.pro.utility.DatabaseHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResultAndHistoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Settings are changed before showScan because the activity acts on them while it starts up.
     */
    private final CameraSettings settings = new CameraSettings(context);

    private DisplayMessageActivity showScan(String text) {
        // Format QR_CODE, with the text as both raw and display value and no corner points.
        Barcode barcode = new Barcode(Barcode.QR_CODE, text, text, new Point[0]);
        return Robolectric.buildActivity(DisplayMessageActivity.class,
                new Intent(context, DisplayMessageActivity.class).putExtra("result", barcode)).setup().get();
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the database, reads the result column of every row in queryAll's order, and closes it
     * again.
     */
    private List<String> storedResults() {
        DatabaseHelper database = new DatabaseHelper(context);
        database.open();
        List<String> results = new ArrayList<>();
        Cursor cursor = database.queryAll();
        while (cursor.moveToNext()) {
            results.add(cursor.getString(cursor.getColumnIndex("result")));
        }
        database.close();
        return results;
    }

    /**
     * Confirms the latest dialog, then lets the deletion it triggers run.
     */
    private static void answerDialogYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void scanIsShownStoredCopiedAndItsLinkOpenedThenLeavingGivesAFreshScanner() {
        settings.setCopyEnabled(true);
        settings.setUrlEnabled(true);
        // With copy and URL on, starting the screen alone stores the scan, puts it on the
        // clipboard and opens it with ACTION_VIEW, with no tap needed.
        DisplayMessageActivity activity = showScan("https://example.com/a");
        assertEquals("QR_CODE", shown(activity, R.id.tvType));
        // The date shows two digits, two digits and a four-digit year separated by slashes, then a
        // space and the time.
        assertTrue(shown(activity, R.id.tvDate).matches("\\d\\d/\\d\\d/\\d{4} .*"));
        assertEquals("https://example.com/a", shown(activity, R.id.tvResult));
        assertEquals(Arrays.asList("https://example.com/a"), storedResults());
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());

        // ibBack starts MainActivity and then finishes.
        activity.findViewById(R.id.ibBack).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void plainTextOpensNothingHistoryOffStoresNothingAndBackOverTheScannerOnlyFinishes() {
        settings.setUrlEnabled(true);
        // With history off nothing is stored. With URL on, plain text is still not opened, because
        // it is not a link.
        settings.setHistoryEnabled(false);
        DisplayMessageActivity activity = showScan("plain text");
        assertEquals("plain text", shown(activity, R.id.tvResult));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(storedResults().isEmpty());

        // With another activity beneath it, back finishes without starting MainActivity.
        shadowOf(activity).setIsTaskRoot(false);
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyListsScansOpensOneDeletesOneAndDeletesAll() {
        // Both scans are stored because history is on by default.
        showScan("first");
        showScan("second");
        MainActivity main = TestSupport.startMain();
        // Drawer position 4 opens history. The newest scan is listed first, so the first tvResult
        // found is "second".
        clickDrawer(main, 4);
        RecyclerView list = main.findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("second", shown(main, R.id.tvResult));

        // A tap on the top row opens DisplayMessageActivity with that entry's result and type.
        list.getChildAt(0).performClick();
        Intent open = nextScreen(main);
        DisplayMessageActivity entry = Robolectric.buildActivity(DisplayMessageActivity.class, open).setup().get();
        assertEquals("second", shown(entry, R.id.tvResult));
        assertEquals("QR_CODE", shown(entry, R.id.tvType));

        View row = list.getChildAt(0);
        // The touch is held for a second of looper time before it is lifted, which makes a long
        // press. It opens no screen but asks to delete, and yes removes that row from both the
        // list and the database.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertNull(nextScreen(main));
        answerDialogYes();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("first"), storedResults());

        // ibLRight1 asks to delete every entry. After yes, the list hides and tvNoData shows.
        main.findViewById(R.id.ibLRight1).performClick();
        answerDialogYes();
        assertTrue(storedResults().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoData).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
