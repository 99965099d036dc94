/*
 * Decodes an image from a byte array on a background thread and shows it in an ImageView,
 * optionally going through a string-keyed LRU cache. If the key is already cached, the constructor
 * sets the cached bitmap at once. doInBackground then returns null without decoding, so
 * onPostExecute does nothing. Otherwise the decoded bitmap is set on the view if the view still
 * exists, and it is stored under the key.
 */
package com.lanvovan.rideshare.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bumptech.glide.util.LruCache;

import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<byte[], Void, Bitmap> {
    private final WeakReference<ImageView> imageViewReference;
    private final WeakReference<LruCache<String, Bitmap>> cacheReference;
    private final String key;
    /**
     * Never changed here, so decoding always starts at the first byte.
     */
    private int offset = 0;

    public BitmapWorkerTask(ImageView imageView) {
        this(imageView, null, null);
    }

    public BitmapWorkerTask(ImageView imageView, LruCache<String, Bitmap> imageCache, String theKey) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<>(imageView);

        if (imageCache != null) {
            cacheReference = new WeakReference<>(imageCache);
            key = theKey;
            // A cache hit shows the image before the task runs; the task itself then finds the key
            // and skips decoding.
            if (imageCache.contains(key)) {
                Bitmap theBitmap = imageCache.get(key);
                imageViewReference.get().setImageBitmap(theBitmap);
            }
        } else {
            cacheReference = null;
            key = null;
        }
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(byte[]... params) {
        if (cacheReference != null) {
            LruCache<String, Bitmap> cache = cacheReference.get();
            // The key may have been filled since construction, for example by the constructor's
            // hit or by another task; null tells onPostExecute to do nothing.
            if (cache.contains(key)) {
                return null;
            }
        }
        return decodeSampledBitmapFromBytes(params[0], offset, 100, 100);
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            if (imageViewReference != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
                if (cacheReference != null) {
                    LruCache<String, Bitmap> cache = cacheReference.get();
                    // The bitmap is cached even if the view has been collected, so a later task
                    // for the same key can reuse it.
                    cache.put(key, bitmap);
                }
            }
        }
    }


    public static Bitmap decodeSampledBitmapFromBytes(byte[] bytes, int offset, int reqWidth, int reqHeight) {
        // Decodes at full size; BitmapFactory returns null for bytes it cannot decode, and
        // onPostExecute then skips both the view and the cache.
        return  BitmapFactory.decodeByteArray(bytes, offset, bytes.length);
    }

}
