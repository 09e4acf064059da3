/*
 * Inserts one bitmap into the shared image store on a background thread through
 * MediaStore.Images.Media.insertImage, with the title and description fixed at construction. The
 * result string is the new image's content URI, or null when the insert fails.
 */
package com.ralvilix.qrbarcodeScanner.pro.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;

/**
 * Adds a bitmap to the device's media gallery under a title and a description, off the UI thread.
 */
public class MediaSaveTask extends AsyncTask<Bitmap, Void, String> {
    private final Context context;
    private final String title, description;

    public MediaSaveTask(Context context, String title, String description) {
        // The application context is kept so that a task outliving its activity does not hold on
        // to that activity.
        this.context = context.getApplicationContext();
        this.title = title;
        this.description = description;
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        // Only the first bitmap is saved. Running the task with no bitmap throws here.
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmaps[0], title, description);
    }
}
