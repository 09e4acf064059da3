/*
 * Holds at most one MediaPlayer: play() frees the previous player before creating the next, and
 * release() frees the current one when the caller is done.
 */
package com.ralvilix.qrbarcodeScanner.pro.lib;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays a short sound from res/raw; a new sound replaces the one before.
 */
public class BeepPlayer {
    private final Context context;
    private MediaPlayer player;

    public BeepPlayer(Context context) {
        this.context = context;
    }

    public synchronized void play(int rawRes) {
        // Synchronized with release(), so two overlapping calls cannot both create players and
        // leak one.
        release();
        player = MediaPlayer.create(context, rawRes);
        // MediaPlayer.create returns null when the resource cannot be prepared; the call is then
        // silent and player stays null.
        if (player != null) {
            player.start();
        }
    }

    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
