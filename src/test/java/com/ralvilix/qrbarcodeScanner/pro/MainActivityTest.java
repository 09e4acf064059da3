/*
 * Robolectric tests of MainActivity's scanner and drawer. setUp gives the shadow camera one
 * back-facing camera and counts MediaPlayer creations as beeps. startScanner grants the camera and
 * creates the preview surface, camera reaches the live Camera through private fields, and frame
 * builds NV21 preview data that invokePreviewCallback feeds to the detector. Each test then drives
 * the activity through drawer positions and checks the screens started, the stored settings and
 * the dialogs.
 */
package com.ralvilix.qrbarcodeScanner.pro;

import static com.ralvilix.qrbarcodeScanner.pro.TestSupport.answerPermission;
import static com.ralvilix.qrbarcodeScanner.pro.TestSupport.clickDrawer;
import static com.ralvilix.qrbarcodeScanner.pro.TestSupport.idle;
import static com.ralvilix.qrbarcodeScanner.pro.TestSupport.nextScreen;
import static com.ralvilix.qrbarcodeScanner.pro.TestSupport.startMain;
import static com.ralvilix.qrbarcodeScanner.pro.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.common.BitMatrix;
import com.ralvilix.qrbarcodeScanner.pro.fragments.GalleryFragment;
import com.ralvilix.qrbarcodeScanner.pro.lib.CameraSourceBuilder;
import com.ralvilix.qrbarcodeScanner.pro.utility.CameraSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Counts MediaPlayer objects created during a test. A scan with sound on is expected to create
     * exactly one.
     */
    private final AtomicInteger beeps = new AtomicInteger();

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Without this entry the shadow camera reports no cameras at all.
        ShadowCamera.addCameraInfo(0, back);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.incrementAndGet());
    }

    /** Starts the scanner with the camera allowed and its preview surface created. */
    private MainActivity startScanner() {
        MainActivity activity = startMain();
        answerPermission(activity, true);
        // The preview's first child is taken to be its SurfaceView. The callbacks registered on
        // its fake holder are called by hand to report the surface as created.
        SurfaceView surface = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    private static Camera camera(MainActivity activity) {
        // Reads the private fields cameraBuilder and camera by name, so renaming either field
        // breaks these tests. The settings test shows it returns null while no camera is open.
        CameraSourceBuilder builder = ReflectionHelpers.getField(activity, "cameraBuilder");
        return ReflectionHelpers.getField(builder.getCameraSource(), "camera");
    }

    /** An NV21 preview frame of the camera's size, white, with the QR code of text in it if any. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        // NV21 holds a full-size luma plane followed by interleaved chroma at half resolution in
        // both directions. A 640 by 480 preview therefore needs 640*480*3/2 = 460800 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, and the luma plane is then set to 235, the white end of video
        // range.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, size.width * size.height, (byte) 235);
        if (text != null) {
            // Each dark module of the 200 by 200 code becomes luma 16, the black end, placed 60
            // columns in and 20 rows down. The preview must therefore be at least 260 by 220
            // pixels.
            BitMatrix code = TestSupport.qrMatrix(text, 200);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    if (code.get(x, y)) {
                        frame[(y + 20) * size.width + x + 60] = 16;
                    }
                }
            }
        }
        return frame;
    }

    @Test
    public void startShowsDrawerAndAsksForTheCameraAgainAfterARefusal() {
        MainActivity activity = startMain();
        // Ten rows: the entries these tests click at positions 1 to 9, plus the row at position 0.
        assertEquals(1 + 9, ((ListView) activity.findViewById(R.id.lvDrawerMenu)).getCount());
        // After a refusal the permission prompt view shows and the scanner layout hides. Tapping
        // the prompt asks for CAMERA again, and a grant reverses both views.
        answerPermission(activity, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvPermission).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.topLayout).getVisibility());

        activity.findViewById(R.id.tvPermission).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(activity, true);
        assertEquals(View.GONE, activity.findViewById(R.id.tvPermission).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topLayout).getVisibility());
    }

    @Test
    public void cameraFrameWithACodeOpensTheResultAndClosesTheScanner() throws Exception {
        MainActivity activity = startScanner();
        Camera camera = camera(activity);
        assertTrue(shadowOf(camera).isPreviewing());

        // A blank frame goes first, to show that a frame without a code is passed over without
        // leaving the screen.
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        shadowOf(camera).invokePreviewCallback(frame(camera, "scanned text"));
        // The finish may come after the callback returns, so it is waited for rather than asserted
        // at once.
        waitUntil(activity::isFinishing);

        Intent result = nextScreen(activity);
        assertEquals(DisplayMessageActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("scanned text", ((Barcode) result.getParcelableExtra("result")).rawValue);
        // The coded frame gives exactly one result screen and one beep.
        assertNull(nextScreen(activity));
        assertEquals(1, beeps.get());
    }

    @Test
    public void flashButtonTurnsTheTorchOnAndOff() {
        MainActivity activity = startScanner();
        // ibLRight2 toggles between torch and off, and each state is read back from the camera's
        // parameters.
        View flash = activity.findViewById(R.id.ibLRight2);
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(activity).getParameters().getFlashMode());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());
    }

    @Test
    public void settingsSwitchesAreStoredAndWithSoundOffAScanDoesNotBeep() throws Exception {
        MainActivity activity = startScanner();
        // Drawer position 5 opens settings. Pausing and resuming there leaves no camera open.
        clickDrawer(activity, 5);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertNull(camera(activity));
        int[] switches = {R.id.swSound, R.id.swCopy, R.id.swHistory, R.id.swFocus, R.id.swUrl};
        // Each click flips one switch. The stored values false, true, false, false, true show that
        // the defaults were sound on, copy off, history on, focus on and URL off.
        for (int id : switches) {
            activity.findViewById(id).performClick();
        }
        // A new CameraSettings reads back what the switches stored.
        CameraSettings settings = new CameraSettings(activity);
        boolean[] stored = {settings.isSoundEnabled(), settings.isCopyEnabled(), settings.isHistoryEnabled(),
                settings.isFocusEnabled(), settings.isUrlEnabled()};
        assertArrayEquals(new boolean[]{false, true, false, false, true}, stored);
        // Leaving settings and coming back checks that the switches are reloaded from storage.
        clickDrawer(activity, 1);
        clickDrawer(activity, 5);
        for (int i = 0; i < switches.length; i++) {
            assertEquals(stored[i], ((CompoundButton) activity.findViewById(switches[i])).isChecked());
        }

        // Back at position 1 the camera is open again. With sound off, the scan still finishes the
        // activity, but no MediaPlayer is created.
        clickDrawer(activity, 1);
        Camera camera = camera(activity);
        shadowOf(camera).invokePreviewCallback(frame(camera, "quiet"));
        waitUntil(activity::isFinishing);
        assertEquals(0, beeps.get());
    }

    @Test
    public void galleryDecodesAPickedPictureOrSaysThatItHasNoCode() throws Exception {
        MainActivity activity = startMain();
        // The camera is refused first. Opening the gallery at position 3 and granting the pending
        // request then shows GalleryFragment.
        answerPermission(activity, false);
        clickDrawer(activity, 3);
        answerPermission(activity, true);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof GalleryFragment);

        // ibLRight1 starts an ACTION_PICK. The picked picture comes back as a file Uri, and its
        // decoded code goes to DisplayMessageActivity.
        activity.findViewById(R.id.ibLRight1).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(TestSupport.qrBitmap("picked code"))));
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayMessageActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("picked code", ((Barcode) result.getParcelableExtra("result")).rawValue);

        // A plain white picture holds no code. Tapping ivImage and returning that picture ends in
        // the no_code_found toast and starts no new screen.
        Bitmap plain = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.WHITE);
        activity.findViewById(R.id.ivImage).performClick();
        pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(plain)));
        assertEquals(activity.getString(R.string.no_code_found), ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(activity));
    }

    /**
     * The picture is written as a PNG temp file, so the activity reads it back through a file Uri.
     */
    private static Uri picture(Bitmap bitmap) throws Exception {
        File file = File.createTempFile("picture", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void drawerSendsMailSharesRatesAndQuits() {
        MainActivity activity = startMain();
        // Positions 6 and 7 start choosers, so the mail and share intents are read from
        // EXTRA_INTENT. The share text ends with this package's id.
        clickDrawer(activity, 6);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        clickDrawer(activity, 7);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName()));
        // Position 8 views this package's store page and leaves the activity running. Position 9
        // finishes it.
        clickDrawer(activity, 8);
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());
        clickDrawer(activity, 9);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheDrawerThenReturnsFromAScreenToTheScanner() {
        MainActivity activity = startMain();
        answerPermission(activity, true);
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // ibBack opens the drawer, and slide gives the animation time to settle before
        // isDrawerOpen is read.
        activity.findViewById(R.id.ibBack).performClick();
        slide(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        slide(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // Back from a drawer screen such as settings returns to the scanner layout instead of
        // finishing.
        clickDrawer(activity, 5);
        assertEquals(View.GONE, activity.findViewById(R.id.topLayout).getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.flContent).getVisibility());
        assertFalse(activity.isFinishing());
    }

    /** The drawer slides as the window is drawn, frame after frame. */
    private static void slide(MainActivity activity) {
        // Ten steps of 100 ms advance the main looper by one second, and the window is drawn after
        // every step.
        View window = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            window.draw(new Canvas(frame));
        }
    }

    @Test
    public void backAsksForARatingOnTheFourthStartUntilNever() {
        // The back press after the third start in this test shows the rating prompt, and its
        // negative button lets the activity finish.
        startMain();
        startMain();
        MainActivity third = startMain();
        third.onBackPressed();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(third.isFinishing());

        // After that answer, back on the seventh start shows no new dialog, since the latest
        // dialog is still the first prompt, and simply finishes.
        MainActivity later = null;
        for (int start = 4; start <= 7; start++) {
            later = startMain();
        }
        later.onBackPressed();
        assertSame(prompt, ShadowDialog.getLatestDialog());
        assertTrue(later.isFinishing());
    }
}
