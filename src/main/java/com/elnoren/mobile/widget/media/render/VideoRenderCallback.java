package com.elnoren.mobile.widget.media.render;

import androidx.annotation.NonNull;

/**
 * Told when a render view's surface is created, resized and destroyed.
 */
public interface VideoRenderCallback {

    /**
     * Width and height are the surface's size at the moment it is created.
     */
    void onSurfaceCreated(@NonNull VideoRenderTarget target, int width, int height);

    void onSurfaceChanged(@NonNull VideoRenderTarget target, int format, int width, int height);

    void onSurfaceDestroyed(@NonNull VideoRenderTarget target);
}
