/*
 * The app's callbacks for one image load, mirroring the library's four loading events but with the
 * app's own exception type.
 */
package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Progress of one ImageLoader.loadImage call.
 */
public interface ImageLoadingListener {
    void onStarted(String imageUri, View view);

    void onFailed(String imageUri, View view, LoadingException e);

    void onCancelled(String imageUri, View view);

    void onComplete(String imageUri, View view, Bitmap loadedImage);
}
