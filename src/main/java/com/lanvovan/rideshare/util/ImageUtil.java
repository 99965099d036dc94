/*
 * Loads images into ImageViews with rounded corners and stores the current user's profile and id
 * pictures as JPEG Parse files.
 */
package com.lanvovan.rideshare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lanvovan.rideshare.misc.BitmapWorkerTask;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * Shows the image of a content or http Uri at the given size with rounded corners. With save
     * set, the image also becomes the current user's "profile_pic".
     */
    public static void loadImage(Uri uri, int width, int height, final Context context, final ImageView imageView, final boolean save) {
        // The SimpleTarget size makes Glide decode the bitmap at width by height, and the callback
        // then sets the view itself.
        Glide.with(context).load(uri).asBitmap().into(new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                imageView.setImageDrawable(new RoundedCornersDrawable(context.getResources(), bitmap));
                // Only the save path writes the user; it saves in the background and reports no
                // failure.
                if (save) {
                    ParseUser user = ParseUser.getCurrentUser();
                    user.put("profile_pic", new ParseFile("profile_pic.jpg", toJpeg(bitmap)));
                    user.saveInBackground();
                }
            }
        });
    }

    /**
     * Shows image bytes, decoded off the main thread.
     */
    public static void loadImage(Context context, byte[] data, int width, int height, ImageView imageView) {
        new BitmapWorkerTask(imageView).execute(data);
    }

    /**
     * Puts the image of the Uri, scaled to the given size, as the current user's "id_data" file.
     * The caller saves the user.
     */
    public static void uploadImage(Uri uri, int width, int height, Context context) {
        // Try-with-resources closes the stream even when decoding fails.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // createScaledBitmap stretches to exactly width by height, so the aspect ratio is not
            // kept.
            Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), width, height, true);
            ParseUser.getCurrentUser().put("id_data", new ParseFile("id_data.jpg", toJpeg(bitmap)));
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * JPEG at quality 90 of 100, the format both stored files use.
     */
    private static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
