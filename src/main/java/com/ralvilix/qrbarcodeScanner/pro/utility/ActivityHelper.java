/*
 * Wraps an Activity context to hide the soft keyboard for whichever view holds focus. The context
 * must be an Activity because handleClick casts it.
 */
package com.ralvilix.qrbarcodeScanner.pro.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Helps the screens of an activity. handleClick() hides the soft keyboard, so that the screen a
 * click opens does not come up under it.
 */
public class ActivityHelper {
    private final Context context;

    public ActivityHelper(Context context) {
        this.context = context;
    }

    public void handleClick() {
        // getCurrentFocus is null when no view has focus; the keyboard is then left alone.
        View focused = ((Activity) context).getCurrentFocus();
        if (focused != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 hides the keyboard however it was shown.
            manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
