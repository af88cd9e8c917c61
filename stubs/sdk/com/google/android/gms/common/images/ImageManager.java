package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for Google Play services' image loader: reads the image at the URI (file: or http:)
 * and hands it to the listener on the main thread; a failed load gives no drawable.
 */
public class ImageManager {
    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private final Context context;

    private ImageManager(Context context) {
        this.context = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    public void loadImage(final OnImageLoadedListener listener, final Uri uri) {
        Bitmap bitmap = null;
        try (InputStream in = new URL(uri.toString()).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // no image: reported below
        }
        final Drawable drawable = bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        new Handler(Looper.getMainLooper()).post(() -> listener.onImageLoaded(uri, drawable, drawable != null));
    }
}
