/*
 * A thin accessor over the private "CAMERA_SETTINGS" preferences file plus the current display
 * size. Every getter reads the stored value fresh with its default, and every setter writes one
 * key with apply(), so a new CameraSettings sees changes at once and callers create one wherever
 * needed. Sound, history and focus default to on; copying and URL opening default to off.
 */
package com.ralvilix.qrbarcodeScanner.pro.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The scanner's settings: the preview size, from the screen, and the five switches of the
 * settings screen, kept in SharedPreferences.
 */
public class CameraSettings {
    private final Context context;
    private final SharedPreferences preferences;

    public CameraSettings(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("CAMERA_SETTINGS", Context.MODE_PRIVATE);
    }

    /**
     * Display pixels in the current orientation, so width and height swap when the device rotates.
     */
    public int getWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public boolean isSoundEnabled() {
        return preferences.getBoolean("sound", true);
    }

    public void setSoundEnabled(boolean enabled) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        preferences.edit().putBoolean("sound", enabled).apply();
    }

    public boolean isCopyEnabled() {
        return preferences.getBoolean("copy", false);
    }

    public void setCopyEnabled(boolean enabled) {
        preferences.edit().putBoolean("copy", enabled).apply();
    }

    public boolean isHistoryEnabled() {
        return preferences.getBoolean("history", true);
    }

    public void setHistoryEnabled(boolean enabled) {
        preferences.edit().putBoolean("history", enabled).apply();
    }

    public boolean isFocusEnabled() {
        return preferences.getBoolean("focus", true);
    }

    public void setFocusEnabled(boolean enabled) {
        preferences.edit().putBoolean("focus", enabled).apply();
    }

    public boolean isUrlEnabled() {
        // Off by default, so a scanned link is only shown until the user turns this on.
        return preferences.getBoolean("url", false);
    }

    public void setUrlEnabled(boolean enabled) {
        preferences.edit().putBoolean("url", enabled).apply();
    }
}
