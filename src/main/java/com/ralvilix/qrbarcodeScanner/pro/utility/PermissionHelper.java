/*
 * Wraps the runtime permission request for one activity. requestPermissions either answers the
 * callback at once or stores it under the request code. The activity must forward its
 * onRequestPermissionsResult here, so that the stored callback hears onGranted or onDenied and is
 * then dropped.
 */
package com.ralvilix.qrbarcodeScanner.pro.utility;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Asks for runtime permissions. The callback hears at once when every permission is held, or
 * else once the user has answered, through onRequestPermissionsResult.
 */
public class PermissionHelper {
    private final Activity activity;
    /**
     * Holds one pending callback per request code. A second request with the same code before an
     * answer replaces the first callback, which is then never called.
     */
    private final SparseArray<Callback> callbacks = new SparseArray<>();

    public interface Callback {
        void onGranted(int requestCode);

        void onDenied(int requestCode);
    }

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(String[] permissions, int requestCode, Callback callback) {
        // One missing permission is enough to ask for the whole array again, including the
        // permissions already held.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                callbacks.put(requestCode, callback);
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        // Also reached with an empty array, which counts as granted.
        callback.onGranted(requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Callback callback = callbacks.get(requestCode);
        // Results for codes this helper never stored are ignored.
        if (callback == null) {
            return;
        }
        // The callback is removed before it is called, so a repeated result for the same code does
        // nothing.
        callbacks.remove(requestCode);
        // An empty result array, as when the request is cancelled, counts as denied. Otherwise
        // every entry must be granted, so [GRANTED, DENIED] gives onDenied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted(requestCode);
        } else {
            callback.onDenied(requestCode);
        }
    }
}
