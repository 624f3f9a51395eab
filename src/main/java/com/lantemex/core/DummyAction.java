package com.lantemex.core;

import android.graphics.Bitmap;

final class DummyAction extends Action {
    DummyAction(Utils utils, Request request, boolean skipMemoryCache, String key) {
        super(utils, null, request, skipMemoryCache, false, 0, null, key);
    }

    @Override void onBitmapLoaded(Bitmap bitmap, LoadedFrom from) {
    }

    @Override public void onImageViewDone() {
    }

}
