package com.lantemex.core;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class ContentRequestHandler extends RequestHandler {
    final Context context;

    ContentRequestHandler(Context context, Utils utils, Dispatcher dispatcher, Cache cache,
                          Stats stats, Action action) {
        super(utils, dispatcher, cache, stats, action);
        this.context = context;
    }

    @Override Bitmap load(Request request) throws IOException {
        return decodeContentUri(request);
    }

    private Bitmap decodeContentUri(Request request) throws FileNotFoundException {
        ContentResolver contentResolver = context.getContentResolver();
        BitmapFactory.Options bitmapOptions = createBitmapOptions(request);
        if (request.hasSize()) {
            // First pass only reads the bounds to compute the sample size
            bitmapOptions.inJustDecodeBounds = true;
            InputStream is = null;
            try {
                is = contentResolver.openInputStream(request.uri);
                BitmapFactory.decodeStream(is, null, bitmapOptions);
            } finally {
                IoUtils.closeQuietly(is);
            }
            calculateInSampleSize(request.targetWidth, request.targetHeight, bitmapOptions);
        }
        InputStream is = contentResolver.openInputStream(request.uri);
        try {
            return BitmapFactory.decodeStream(is, null, bitmapOptions);
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    @Override final LoadedFrom getLoadedFrom() {
        return LoadedFrom.DISK;
    }
}
