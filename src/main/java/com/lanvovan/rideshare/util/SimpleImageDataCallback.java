/*
 * Parse file download callback that hands the bytes to a BitmapWorkerTask together with the cache
 * and key.
 */
package com.lanvovan.rideshare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.util.LruCache;
import com.lanvovan.rideshare.misc.BitmapWorkerTask;
import com.parse.GetDataCallback;
import com.parse.ParseException;

/**
 * Shows a downloaded picture in the view and keeps it in the cache under the key.
 */
public class SimpleImageDataCallback implements GetDataCallback {

    private final ImageView imageView;
    private final LruCache<String, Bitmap> cache;
    private final String key;

    public SimpleImageDataCallback(Context context, ImageView imageView, LruCache<String, Bitmap> cache, String key) {
        this.imageView = imageView;
        this.cache = cache;
        this.key = key;
    }

    @Override
    public void done(byte[] data, ParseException e) {
        // On an error or no bytes nothing happens: the view keeps its current image and nothing is
        // cached under the key.
        if (e == null && data != null && data.length > 0) {
            new BitmapWorkerTask(imageView, cache, key).execute(data);
        }
    }
}
