/*
 * Wraps Universal Image Loader so the app's code sees its own listener and exception types instead
 * of the library's. One static instance is kept. Each loadImage call passes the URI to the
 * library's shared instance together with an adapter that forwards every library callback to the
 * app listener under the matching name.
 */
package com.gartetor.image.loader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * The app's image loader: Universal Image Loader's shared instance under the app's listener.
 * The application initialises that instance at start.
 */
public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    /** Loads uri into a bitmap in the background and reports to listener. */
    public void loadImage(String uri, final ImageLoadingListener listener) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(uri,
                new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        listener.onStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // The library's failure type becomes the exception message, as the enum's
                        // name via String.valueOf (for example "IO_ERROR"). The library's
                        // underlying cause, which may be null, is kept as the exception's cause.
                        listener.onFailed(imageUri, view, new LoadingException(
                                String.valueOf(failReason.getType()), failReason.getCause()));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        listener.onComplete(imageUri, view, loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        listener.onCancelled(imageUri, view);
                    }
                });
    }
}
