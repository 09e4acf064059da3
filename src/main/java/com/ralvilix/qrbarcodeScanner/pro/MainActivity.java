/*
 * Runs the app's main screen, which is a live barcode scanner with a left navigation drawer that
 * swaps the scanner for code generation, gallery, history and settings fragments. On create it
 * prepares the database and toolbar, registers with EventBus and requests camera permission. A
 * grant builds a CameraEvent whose builder supplies the detector and camera source, and
 * startCameraSource wires these to the preview. The first detected barcode is posted as a sticky
 * event and handed to DisplayMessageActivity, and then this activity finishes. The visibility of
 * topLayout is the shared marker of whether the scanner is showing, and the drawer's screen
 * switches, the back key and onResume all check it, while flashOn and cameraActive track torch and
 * permission state.
 */
package com.ralvilix.qrbarcodeScanner.pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.ralvilix.qrbarcodeScanner.pro.fragments.GalleryFragment;
import com.ralvilix.qrbarcodeScanner.pro.fragments.HistoryFragment;
import com.ralvilix.qrbarcodeScanner.pro.fragments.SettingFragment;
import com.ralvilix.qrbarcodeScanner.pro.generatecode.GenerateCodeFragment;
import com.ralvilix.qrbarcodeScanner.pro.lib.BarcodeGraphic;
import com.ralvilix.qrbarcodeScanner.pro.lib.BarcodeTracker;
import com.ralvilix.qrbarcodeScanner.pro.lib.BeepPlayer;
import com.ralvilix.qrbarcodeScanner.pro.lib.CameraEvent;
import com.ralvilix.qrbarcodeScanner.pro.lib.CameraSource;
import com.ralvilix.qrbarcodeScanner.pro.lib.CameraSourceBuilder;
import com.ralvilix.qrbarcodeScanner.pro.lib.CameraSourcePreview;
import com.ralvilix.qrbarcodeScanner.pro.lib.BarcodeProcessor;
import com.ralvilix.qrbarcodeScanner.pro.lib.GraphicOverlay;
import com.ralvilix.qrbarcodeScanner.pro.utility.ActivityHelper;
import com.ralvilix.qrbarcodeScanner.pro.utility.CameraSettings;
import com.ralvilix.qrbarcodeScanner.pro.utility.DatabaseHelper;
import com.ralvilix.qrbarcodeScanner.pro.utility.DrawerItem;
import com.ralvilix.qrbarcodeScanner.pro.utility.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import junit.framework.Assert;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own drawer item listener. The drawer list's header row takes list position 0, so
 * list position n selects drawerItems entry n-1.
 */
public class MainActivity extends AppCompatActivity implements
        ListView.OnItemClickListener
{

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerAdapter drawerAdapter;
    private ImageButton backButton;
    private TextView titleText;
    private TextView permissionText;
    public Toolbar toolbar;
    /**
     * Container of the scanner view. VISIBLE means the scanner is on screen, and GONE means a
     * fragment in flContent or the permission prompt is shown instead.
     */
    private FrameLayout topLayout;
    private ListView drawerList;
    private CameraSettings cameraSettings;
    private ActivityHelper activityHelper;
    private PermissionHelper permissionHelper;
    /**
     * Assigned in setupDrawer and read by onBackPressed and showRatingDialog, so setupDrawer has
     * to run in onCreate before any back press.
     */
    SharedPreferences preferences;

    private CameraEvent cameraEvent;
    private CameraSourceBuilder cameraBuilder;
    private BarcodeDetector barcodeDetector;
    private CameraSourcePreview cameraPreview;
    private GraphicOverlay<BarcodeGraphic> graphicOverlay;
    private BeepPlayer beepPlayer;
    private ImageView flashButton;

    /**
     * Set by the first detection callback so that later callbacks return at once. No shown code
     * clears it, and the activity finishes after handing the result on.
     */
    private boolean resultHandled = false;
    /**
     * Tracks whether the torch was last switched on. Each switch from the scanner to a fragment
     * screen turns the torch off and clears this flag.
     */
    private boolean flashOn = false;
    /**
     * True once camera permission has been granted. It decides whether returning to the scanner
     * restarts the camera directly or asks for permission again.
     */
    private boolean cameraActive = false;

    /**
     * Items of the drawer menu, populated in setupDrawer()
     */
    private ArrayList<DrawerItem> drawerItems = new ArrayList<>();

    protected int cameraRequestCode = 101;

    /**
     * Replace the attach fragment according to menu selection
     *
     * @param fragment custom fragment
     */
    private void showFragment(final Fragment fragment) {
        // The fragment manager commits the replacement asynchronously; after that the drawer is
        // closed if it exists.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.flContent, fragment);
        transaction.commit();

        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }

    }

    /**
     * runtime permission for camera allowance
     */
    private void requestCameraPermission() {
        // Request code 100 is matched in both callbacks, and any other code falls through the
        // switch without effect.
        permissionHelper.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 100, new PermissionHelper.Callback() {

            @Override
            public void onGranted(int requestCode) {
                switch (requestCode) {
                    case 100:
                        // On a grant the content frame is hidden and the scanner and flash button
                        // are shown in place of the permission prompt.
                        findViewById(R.id.flContent).setVisibility(View.GONE);
                        topLayout.setTag(1);
                        flashButton.setVisibility(View.VISIBLE);
                        topLayout.setVisibility(View.VISIBLE);
                        permissionText.setVisibility(View.GONE);

                        // Creates a hidden folder, named with a dot and the app name, under the
                        // external storage root if it is not already there.
                        File dir = new File(Environment.getExternalStorageDirectory(), "." + getString(R.string.app_name));
                        if (!dir.exists()) {
                            dir.mkdir();
                        }

                        // The preview size comes from CameraSettings. The built event is passed
                        // straight to onCameraEvent rather than posted through EventBus.
                        CameraEvent event = new CameraSourceBuilder()
                                .setContext(MainActivity.this)
                                .setPreviewWidth(cameraSettings.getWidth())//Preview width
                                .setPreviewHeight(cameraSettings.getHeight())//Preview height
                                .setAutoFocus()//Auto focus mode
                                .setRequestedFps()
                                .setFocusMode("")
                                .setCallback(new CameraEvent.Callback() {
                                })
                                .build();// Build the CameraEvent instance
                        onCameraEvent(event);
                        // Set after onCameraEvent so that later returns to the scanner restart the
                        // camera without asking for permission again.
                        cameraActive = true;
                        break;
                }
            }

            @Override
            public void onDenied(int requestCode) {
                switch (requestCode) {
                    case 100:
                        // A denial hides the scanner and shows permissionText, whose click
                        // listener from onCreate asks again.
                        cameraActive = false;
                        topLayout.setVisibility(View.GONE);
                        permissionText.setVisibility(View.VISIBLE);
                        flashButton.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }


    /**
     * Initialize the toolbar and the views used before setting up the drawer
     */
    private void initToolbar() {
        // Must run before requestCameraPermission and setupDrawer, because both use the
        // flashButton, drawerList, backButton and drawerLayout views found here.
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // The action bar's own title and home button are turned off, and the toolbar's titleText
        // and backButton views are used instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        toolbar.setTitle("");

        backButton = (ImageButton) toolbar.findViewById(R.id.ibBack);
        titleText = (TextView) toolbar.findViewById(R.id.txtTitle);
        drawerList = (ListView) findViewById(R.id.lvDrawerMenu);
        // The toolbar's second right icon is reused as the flash toggle.
        flashButton = (ImageView) toolbar.findViewById(R.id.ibLRight2);
        flashButton.setImageResource(R.drawable.ic_flash_on_white_24dp);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
    }

    /**
     * Setup the left drawer navigation and populate the menu names and icons
     */
    private void setupDrawer() {
        // Preferences file that holds the start count and the rating opt-out flag.
        preferences = getSharedPreferences("EMO_KEY", Context.MODE_PRIVATE);

        try {
            // START_COUNT defaults to 1 and is incremented on each create, so the first start
            // stores 2, the third stores 4 and the seventh stores 8. The rating prompt checks for
            // multiples of 4. A failed commit is only printed.
            preferences.edit().putInt("START_COUNT", preferences.getInt("START_COUNT", 1) + 1).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Initialization of Left Drawer List items
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // The toggle ties the drawer to the toolbar. Both the open and close overrides only call
        // through to the superclass.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0) {

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        drawerList.setOnItemClickListener(this);

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The header becomes list position 0, which shifts every menu item down by one in
        // onItemClick.
        View header = layoutInflater.inflate(R.layout.drawer_header, null, false);
        drawerList.addHeaderView(header);

        // Cleared first so that a repeated call does not append a second set of nine entries.
        drawerItems.clear();

        // The order here fixes drawerItems indices 0 to 8: scan, generate, gallery, history,
        // settings, contact, share, rating and quit.
        drawerItems.add(new DrawerItem(false, getString(R.string.m_scan), R.drawable.home_sel, R.drawable.home));
        drawerItems.add(new DrawerItem(false, getString(R.string.m_generate), R.drawable.code_sel, R.drawable.code));
        drawerItems.add(new DrawerItem(false, getString(R.string.m_gallaray), R.drawable.gallery_sel, R.drawable.gallery));
        drawerItems.add(new DrawerItem(false, getString(R.string.m_histary), R.drawable.favorite_sel, R.drawable.favorite));
        drawerItems.add(new DrawerItem(false, getString(R.string.m_settings), R.drawable.setting_sel, R.drawable.setting));
        drawerItems.add(new DrawerItem(false, getString(R.string.m_contact), R.drawable.contacts_sel, R.drawable.contacts));
        drawerItems.add(new DrawerItem(false, getString(R.string.m_share), R.drawable.share_sel, R.drawable.share));
        drawerItems.add(new DrawerItem(false, getString(R.string.m_rating), R.drawable.rating_sel, R.drawable.rating));
        drawerItems.add(new DrawerItem(false, getString(R.string.m_quit), R.drawable.exit_sel, R.drawable.exit));
        drawerItems.get(0).setSelected(true);
        drawerAdapter = new DrawerAdapter();
        drawerList.setAdapter(drawerAdapter);

        // The toolbar's back button opens the drawer instead of navigating back.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // Clears the selection made above and selects entry 0 again, which leaves the scanner
        // entry as the only selected one.
        resetDrawerSelection();
        drawerItems.get(0).setSelected(true);
        titleText.setText(getString(R.string.app_name));
        topLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Drawer adapter to populate drawer listview view
     */
    public class DrawerAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        /**
         * Counts only drawerItems. The ListView accounts for the header row added through
         * addHeaderView on its own.
         */
        @Override
        public int getCount() {
            return drawerItems.size();
        }

        /**
         * getItem and getItemId both return the position itself rather than the DrawerItem.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates and fills a new row. The selected entry gets the primary color,
            // its selected icon and a visible selector, and every other entry gets the gray color
            // and its normal icon.
            inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.row_drawer_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tvMenuName);
            holder.selectorView = view.findViewById(R.id.selecter_view);
            holder.iconView = (ImageView) view.findViewById(R.id.ivMenuIcon);
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.llMainItem);
            holder.countView = (TextView) view.findViewById(R.id.tvCount);
            holder.nameView.setText(drawerItems.get(position).getTitle());

            if (drawerItems.get(position).isSelected()) {
                holder.nameView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary));
                holder.iconView.setImageResource(drawerItems.get(position).getSelectedIconRes());
                holder.selectorView.setVisibility(View.VISIBLE);
            } else {
                holder.selectorView.setVisibility(View.INVISIBLE);
                holder.nameView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.app_gray));
                holder.iconView.setImageResource(drawerItems.get(position).getIconRes());
            }

            return view;
        }

        class ViewHolder {
            TextView nameView;
            View selectorView;
            ImageView iconView;
            TextView countView;
            LinearLayout itemLayout;
        }
    }

    /**
     * Clears the selection on every entry. Callers then select one entry and refresh the adapter
     * themselves, or leave the refresh to the end of onItemClick.
     */
    private void resetDrawerSelection() {
        for (int i = 0; i < drawerItems.size(); i++) {
            drawerItems.get(i).setSelected(false);
        }
    }

    /**
     * Rating dialog diaply when app exit to rate app or feedback
     */
    private void showRatingDialog() {
        // The dialog is cancelable, so cancelling it keeps the activity running. Only the neutral
        // and negative buttons finish the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.app_name);
        // Ask for a rating on every fourth start until the user has rated or declined
        if (!preferences.getBoolean("IS_RATE_IGNORED", false) && preferences.getInt("START_COUNT", 1) % 4 == 0) {
            builder.setMessage(getString(R.string.msg_rating));
            builder.setPositiveButton(getString(R.string.btn_rating), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Rating sets IS_RATE_IGNORED, so the start-count check fails from then on. It
                    // then opens the store app, falling back to the store web page when no app
                    // handles the market URI.
                    preferences.edit().putBoolean("IS_RATE_IGNORED", true).commit();
                    dialog.dismiss();
                    final String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
            // This button only leaves the app. The flag stays unset, so the prompt comes back on a
            // later start whose count is a multiple of 4.
            builder.setNeutralButton(getString(R.string.btn_right_now), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            // Declining also sets IS_RATE_IGNORED, then finishes the activity.
            builder.setNegativeButton(getString(R.string.btn_never), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    preferences.edit().putBoolean("IS_RATE_IGNORED", true).commit();
                    finish();
                }
            });
            builder.create().show();
        }

    }

    /**
     * Setup the top text, the flash button and the barcode square of the scanner view
     */
    private void setupViews() {
        // Needs cameraBuilder from onCameraEvent and, through updateBarcodeSquare, the
        // graphicOverlay assigned in startCameraSource.
        TextView topTextView = (TextView) findViewById(R.id.topText);
        Assert.assertNotNull(topTextView);

        String text = cameraBuilder.getTopText();
        // An empty top text keeps whatever text the layout already has.
        if (!cameraBuilder.getTopText().equals("")) {
            topTextView.setText(text);
        }

        setupFlashButton();
        updateBarcodeSquare();
    }

    private void updateBarcodeSquare() {
        // Only square mode 2 uses the image square. In that mode it shows the builder's square
        // drawable and hides the graphic overlay.
        if (cameraBuilder.getSquareMode() == 2) {
            ImageView square = (ImageView) findViewById(R.id.barcode_square);
            square.setImageResource(cameraBuilder.getSquareDrawable());
            graphicOverlay.setVisibility(View.INVISIBLE);
        }
    }

    private void showSquareOnUiThread() {
        // After a detection in square mode 2, the alternate drawable is set through runOnUiThread,
        // so the view change runs on the UI thread whichever thread calls this method.
        if (cameraBuilder.getSquareMode() == 2) {
            final ImageView square = (ImageView) findViewById(R.id.barcode_square);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    square.setImageResource(cameraBuilder.getSquareDrawableAlt());
                }
            });
        }
    }

    private void setupFlashButton() {
        // The listener flips flashOn after switching the mode, so after each tap the flag and the
        // icon reflect the mode just requested.
        Assert.assertNotNull(flashButton);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon shows the action the next tap will take. While the torch is on, the
                // "flash off" icon is shown.
                if (flashOn) {
                    flashButton.setImageResource(R.drawable.ic_flash_on_white_24dp);
                    turnFlashOff();
                } else {
                    flashButton.setImageResource(R.drawable.ic_flash_off_white_24dp);
                    turnFlashOn();
                }
                flashOn = !flashOn;
            }
        });

        // The torch starts off, so a camera that supports flash starts with the "flash on" icon.
        if (cameraBuilder.isFlashSupported()) {
            flashButton.setImageResource(R.drawable.ic_flash_on_white_24dp);
        }
    }

    /**
     * This runs again on every resume over the scanner and every return to it, so the beep player
     * and the detector processor are replaced each time.
     */
    private void startCameraSource() {
        beepPlayer = new BeepPlayer(MainActivity.this);
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // A non-zero result means Google Play services is not usable as it is. The error dialog is
        // shown, but setup continues regardless.
        if (code != 0) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(MainActivity.this, code, 9001);
            dlg.show();
        }

        // graphicOverlay is assigned here, which is why setupViews and updateBarcodeSquare must
        // run after the first call to this method.
        graphicOverlay = (GraphicOverlay<BarcodeGraphic>) findViewById(R.id.graphicOverlay);
        BarcodeTracker.BarcodeListener barcodeListener = new BarcodeTracker.BarcodeListener() {
            @Override
            public void onBarcodeDetected(final Barcode barcode) {
                // Only the first detection is acted on; after that, resultHandled makes every
                // further call return here.
                if (resultHandled) {
                    return;
                } else {
                    resultHandled = true;
                }

                Log.d("BarcodeScanner", "Barcode detected! - " + barcode.rawValue);

                // Posting it as a sticky event lets a subscriber that registers later still
                // receive it. The barcode also travels as the "result" extra.
                EventBus.getDefault().postSticky(barcode);// Post the detected barcode

                showSquareOnUiThread();
                if (cameraBuilder.isBeepEnabled()) {
                    beepPlayer.play(R.raw.bleep);
                }

                // The result screen starts after a 50 ms delay posted on the overlay view, so it
                // runs on the UI thread after the square change queued above. This activity then
                // finishes.
                graphicOverlay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(MainActivity.this, DisplayMessageActivity.class).putExtra("result", barcode));
                        finish();
                    }
                }, 50);
            }
        };

        // MultiProcessor asks the factory for one tracker per detected barcode. The factory is
        // given the overlay, the listener above and the builder's detector.
        BarcodeProcessor barcodeFactory = new BarcodeProcessor(graphicOverlay, barcodeListener, cameraBuilder.getDetector());
        barcodeDetector.setProcessor(new MultiProcessor.Builder<>(barcodeFactory).build());

        // With no camera source nothing is started and cameraPreview keeps its earlier value.
        // onResume restarts the camera only when cameraPreview is not null.
        CameraSource cameraSource = cameraBuilder.getCameraSource();
        if (cameraSource != null) {
            try {
                cameraPreview = (CameraSourcePreview) findViewById(R.id.preview);
                cameraPreview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                Log.e("BarcodeScanner", "Unable to start camera source.", e);
                cameraSource.release();
            }
        }
    }

    /**
     * Sets torch mode on the builder's source and calls start() on it again. An IOException is
     * only printed, and the click handler flips flashOn regardless.
     */
    private void turnFlashOn() {
        CameraSource source = cameraBuilder.getCameraSource();
        source.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        try {
            cameraBuilder.getCameraSource().start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sequence as turnFlashOn, with the flash mode set to off.
     */
    private void turnFlashOff() {
        CameraSource source = cameraBuilder.getCameraSource();
        source.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        try {
            cameraBuilder.getCameraSource().start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseResources() {
        // Removes the sticky CameraEvent and the sticky activity posted in onCreate. It then
        // releases the preview and the beep player and nulls both, so onResume will not restart a
        // released preview.
        EventBus.getDefault().removeStickyEvent(CameraEvent.class);
        EventBus.getDefault().removeStickyEvent(this);
        if (cameraPreview != null) {
            cameraPreview.release();
            cameraPreview = null;
        }
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
    }

    /**
     * Creating path and database instance
     */
    private void createDatabase() {
        // An IOException is turned into an Error, which stops onCreate right after setContentView
        // and before any other setup.
        DatabaseHelper myDbHelper = new DatabaseHelper(MainActivity.this);
        try {
            myDbHelper.create();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        myDbHelper.close();
    }

    /**
     * Receives the camera configuration and starts the scanner with it
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCameraEvent(CameraEvent event) {
        // Arrives either from EventBus as a sticky event on the main thread or by a direct call
        // from the permission grant. The builder and detector must be set before startCameraSource
        // uses them, and setupViews comes after because it needs graphicOverlay.
        cameraEvent = event;
        cameraBuilder = cameraEvent.getCameraBuilder();
        barcodeDetector = cameraEvent.getCameraBuilder().getBarcodeDetector();
        startCameraSource();
        setupViews();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise back returns from a fragment screen to the
        // scanner, or, on the scanner, may show the rating prompt before leaving.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            // GONE covers both a fragment screen and the denied-permission prompt. Either way back
            // returns to the scanner, restarting the camera if permission was granted or asking
            // again if not.
            if (topLayout.getVisibility() == View.GONE) {
                resetDrawerSelection();
                drawerItems.get(0).setSelected(true);
                drawerAdapter.notifyDataSetChanged();
                titleText.setText(getString(R.string.app_name));
                toolbar.findViewById(R.id.ibLRight1).setVisibility(View.GONE);
                findViewById(R.id.flContent).setVisibility(View.GONE);
                if (cameraActive) {
                    flashButton.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                    startCameraSource();
                } else {
                    requestCameraPermission();
                }

            } else {

                // Same start-count test as in showRatingDialog, so when it passes the dialog has
                // its message and buttons. Otherwise the default back behavior runs.
                if (!preferences.getBoolean("IS_RATE_IGNORED", false) && preferences.getInt("START_COUNT", 1) % 4 == 0) {
                    showRatingDialog();
                } else {
                    super.onBackPressed();
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: views and helpers are set up before requestCameraPermission, whose
        // callbacks use topLayout, permissionText and flashButton.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        createDatabase();
        initToolbar();
        permissionHelper = new PermissionHelper(this);
        cameraSettings = new CameraSettings(this);
        activityHelper = new ActivityHelper(this);
        topLayout = (FrameLayout) findViewById(R.id.topLayout);
        permissionText = (TextView) findViewById(R.id.tvPermission);
        permissionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCameraPermission();
            }
        });
        // Registering delivers any existing sticky CameraEvent to onCameraEvent. The activity also
        // posts itself as a sticky event, which releaseResources removes.
        EventBus.getDefault().register(this);
        EventBus.getDefault().postSticky(this);
        requestCameraPermission();
        // setupDrawer runs last, and it makes the scanner visible with its drawer entry selected.
        setupDrawer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resources are released only on a real finish. A destroy for a configuration change
        // leaves the sticky events, the preview and the beep player in place.
        if (isFinishing()) {
            releaseResources();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are one higher than drawerItems indices because the header is position 0.
        // Position 0 and any unlisted position only close the drawer.
        Fragment fragment = null;
        final Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.flContent);

        // For the scanner entry, a fragment screen returns to the scanner the same way
        // onBackPressed does, and the drawer is also closed. If the scanner is already showing,
        // only the drawer closes.
        if (position == 1) {
            if (topLayout.getVisibility() == View.GONE) {
                resetDrawerSelection();
                drawerItems.get(0).setSelected(true);
                titleText.setText(getString(R.string.app_name));
                toolbar.findViewById(R.id.ibLRight1).setVisibility(View.GONE);
                findViewById(R.id.flContent).setVisibility(View.GONE);
                drawerLayout.closeDrawers();
                if (cameraActive) {
                    flashButton.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                    startCameraSource();
                } else {
                    requestCameraPermission();
                }
            } else {
                drawerLayout.closeDrawers();
            }

        } else if (position == 2) {

            // Tapping the screen already shown only closes the drawer. Otherwise the torch is
            // turned off, the preview is stopped and the scanner is hidden before the new fragment
            // replaces flContent.
            if (topLayout.getVisibility() != View.VISIBLE && contentFragment instanceof GenerateCodeFragment) {
                drawerLayout.closeDrawers();
            } else {
                resetDrawerSelection();
                // The flag is cleared here because the flash button's listener is bypassed. The
                // icon goes back to its "flash on" image.
                if (flashOn) {
                    flashOn = !flashOn;
                    flashButton.setImageResource(R.drawable.ic_flash_on_white_24dp);
                    turnFlashOff();
                }
                if (cameraPreview != null) {
                    cameraPreview.stop();
                }
                drawerItems.get(1).setSelected(true);
                titleText.setText(getString(R.string.generate_code));
                permissionText.setVisibility(View.GONE);
                flashButton.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                ((ImageButton) toolbar.findViewById(R.id.ibLRight1)).setImageResource(R.drawable.contact);
                // The toolbar's first right icon is shown with an image for each screen: contact
                // here, dot for gallery and delete for history. Settings hides it.
                toolbar.findViewById(R.id.ibLRight1).setVisibility(View.VISIBLE);
                findViewById(R.id.flContent).setVisibility(View.VISIBLE);
                fragment = new GenerateCodeFragment();
                showFragment(fragment);
            }

        } else if (position == 3) {

            if (topLayout.getVisibility() != View.VISIBLE && contentFragment instanceof GalleryFragment) {
                drawerLayout.closeDrawers();
            } else {
                // The gallery first needs storage read permission, requested with code 104. The
                // screen switches only on a grant, and a denial leaves everything as it was.
                permissionHelper.requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 104, new PermissionHelper.Callback() {

                    @Override
                    public void onGranted(int requestCode) {
                        switch (requestCode) {
                            case 104:
                                resetDrawerSelection();
                                if (flashOn) {
                                    flashOn = !flashOn;
                                    flashButton.setImageResource(R.drawable.ic_flash_on_white_24dp);
                                    turnFlashOff();
                                }
                                if (cameraPreview != null) {
                                    cameraPreview.stop();
                                }
                                drawerItems.get(2).setSelected(true);
                                // The adapter is also refreshed inside the callback, since the
                                // grant can arrive after onItemClick has already done its final
                                // refresh.
                                drawerAdapter.notifyDataSetChanged();
                                titleText.setText(getString(R.string.alert_image));
                                permissionText.setVisibility(View.GONE);
                                flashButton.setVisibility(View.GONE);
                                topLayout.setVisibility(View.GONE);
                                ((ImageButton) toolbar.findViewById(R.id.ibLRight1)).setImageResource(R.drawable.dot);
                                toolbar.findViewById(R.id.ibLRight1).setVisibility(View.VISIBLE);
                                findViewById(R.id.flContent).setVisibility(View.VISIBLE);
                                GalleryFragment galleryFragment = new GalleryFragment();
                                showFragment(galleryFragment);

                                break;
                        }
                    }

                    @Override
                    public void onDenied(int requestCode) {
                    }
                });
            }

        } else if (position == 4) {
            if (topLayout.getVisibility() != View.VISIBLE && contentFragment instanceof HistoryFragment) {
                drawerLayout.closeDrawers();
            } else {

                resetDrawerSelection();
                if (flashOn) {
                    flashOn = !flashOn;
                    flashButton.setImageResource(R.drawable.ic_flash_on_white_24dp);
                    turnFlashOff();
                }
                if (cameraPreview != null) {
                    cameraPreview.stop();
                }
                ((ImageButton) toolbar.findViewById(R.id.ibLRight1)).setImageResource(R.drawable.delete);
                toolbar.findViewById(R.id.ibLRight1).setVisibility(View.VISIBLE);
                drawerItems.get(3).setSelected(true);
                titleText.setText(getString(R.string.lbl_history));
                permissionText.setVisibility(View.GONE);
                flashButton.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                findViewById(R.id.flContent).setVisibility(View.VISIBLE);
                fragment = new HistoryFragment();
                showFragment(fragment);
            }


        } else if (position == 5) {
            if (topLayout.getVisibility() != View.VISIBLE && contentFragment instanceof SettingFragment) {
                drawerLayout.closeDrawers();
            } else {
                resetDrawerSelection();
                if (flashOn) {
                    flashOn = !flashOn;
                    flashButton.setImageResource(R.drawable.ic_flash_on_white_24dp);
                    turnFlashOff();
                }
                if (cameraPreview != null) {
                    cameraPreview.stop();
                }
                drawerItems.get(4).setSelected(true);
                titleText.setText(getString(R.string.lbl_settings));
                toolbar.findViewById(R.id.ibLRight1).setVisibility(View.GONE);
                permissionText.setVisibility(View.GONE);
                flashButton.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                findViewById(R.id.flContent).setVisibility(View.VISIBLE);
                fragment = new SettingFragment();
                showFragment(fragment);
            }


        } else if (position == 6) {
            resetDrawerSelection();
            drawerItems.get(5).setSelected(true);
            drawerLayout.closeDrawers();

            // Opens a chooser for mail apps with the feedback address, a subject built from the
            // app name and an empty body.
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@scanner-app.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getString(R.string.feedback));
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");

            startActivity(Intent.createChooser(emailIntent, getString(R.string.msg_send_mail)));

        } else if (position == 7) {
            resetDrawerSelection();
            drawerItems.get(6).setSelected(true);

            // Shares a plain-text message that includes the store page link built from the app's
            // package name.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, getString(R.string.check_out) + " " + getString(R.string.app_name) + "-https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            i.setType("text/plain");
            startActivity(Intent.createChooser(i, getString(R.string.share) + " " + getString(R.string.app_name) + " " + getString(R.string.app_viay)));
            drawerLayout.closeDrawers();

        } else if (position == 8) {

            resetDrawerSelection();
            drawerItems.get(7).setSelected(true);

            // Opens the store app on this package, falling back to the store web page if no app
            // handles the market URI.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
            drawerLayout.closeDrawers();

        } else if (position == 9) {
            resetDrawerSelection();
            drawerItems.get(8).setSelected(true);
            // Quit only calls finish. onDestroy then releases resources, because isFinishing is
            // true.
            finish();

        } else {
            drawerLayout.closeDrawers();
        }
        // Refreshes the drawer for every branch, including those that only closed it.
        drawerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview is stopped while paused. onResume restarts it only when a preview exists and
        // the scanner is showing.
        if (cameraPreview != null) {
            cameraPreview.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards each result to permissionHelper. The Callback objects passed to its
        // requestPermissions calls above switch on request codes 100 and 104.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is restarted only if a preview was started earlier and the scanner is showing.
        // On a first start the permission callback starts the camera, and a return to the scanner
        // from the drawer or back starts it there.
        if (cameraPreview != null && topLayout.getVisibility() == View.VISIBLE) {
            startCameraSource();
        }
    }

    @Override
    public void onStop() {
        // After unregistering, sticky CameraEvent posts no longer reach onCameraEvent.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
