/*
 * Plays one audio source at a time from a path, releasing any earlier MediaPlayer first so sounds
 * never overlap.
 */
package com.drateno.mobtask.util;

import android.media.MediaPlayer;

import java.io.IOException;

public final class AudioPlayer {
    private MediaPlayer player;

    public final void release() {
        if (this.player != null) {
            this.player.stop();
            this.player.reset();
            this.player.release();
            this.player = null;
        }
    }

    public final void play(String path) {
        release();
        this.player = new MediaPlayer();
        try {
            this.player.setDataSource(path);
            // prepare runs synchronously, so play blocks the calling thread until the source is
            // loaded.
            this.player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // A file that cannot be prepared is not played.
            this.player.release();
            this.player = null;
            return;
        }
        this.player.start();
    }
}
