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
        }
    }

    public final void play(String path) {
        this.player = new MediaPlayer();
        try {
            this.player.setDataSource(path);
            this.player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.player.start();
    }
}
