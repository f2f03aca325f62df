/*
 * Keeps the latest SurfaceTexture and its size from the TextureView listener callbacks and passes
 * each create, resize and destroy on to the registered callbacks. Each callback gets a Target
 * through which a player can be bound to the current surface. The video size, sample aspect ratio
 * and rotation are stored by setters that request a new layout, and onMeasure uses them to pick
 * the view's size.
 */
package com.elnoren.mobile.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.elnoren.mobile.widget.media.render.VideoRenderCallback;
import com.elnoren.mobile.widget.media.render.VideoRenderTarget;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A TextureView that shows a player's video at the video's size and aspect ratio (aspect ratio
 * mode 0: fit inside the parent), turned by the video's rotation.
 */
public class TextureRenderView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * The callbacks are iterated over copies, so a callback can add or remove callbacks while it
     * is being notified.
     */
    private final List<VideoRenderCallback> callbacks = new ArrayList<>();
    private SurfaceTexture surfaceTexture;
    private int surfaceWidth;
    private int surfaceHeight;
    private int videoWidth;
    private int videoHeight;
    private int sarNum;
    private int sarDen;
    private int aspectRatio;

    public TextureRenderView(Context context) {
        this(context, null);
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /** Always false: a texture follows the view's size, so playing need not wait for a resize. */
    public boolean shouldWaitForResize() {
        return false;
    }

    public void setVideoSize(int width, int height) {
        // Non-positive sizes are ignored, and the last valid size is kept.
        if (width > 0 && height > 0) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    public void setVideoSampleAspectRatio(int num, int den) {
        if (num > 0 && den > 0) {
            sarNum = num;
            sarDen = den;
            requestLayout();
        }
    }

    public void setVideoRotation(int degree) {
        setRotation(degree);
        requestLayout();
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    /** A callback added after the surface exists is told about it at once. */
    public void addRenderCallback(VideoRenderCallback callback) {
        callbacks.add(callback);
        if (surfaceTexture != null) {
            Target target = new Target();
            callback.onSurfaceCreated(target, surfaceWidth, surfaceHeight);
            // Both events are replayed, with format 0, the same value the resize callback passes.
            callback.onSurfaceChanged(target, 0, surfaceWidth, surfaceHeight);
        }
    }

    public void removeRenderCallback(VideoRenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // For a quarter turn the specs are swapped, so the fit is worked out in the video's
        // unrotated frame and the turned view still fits the parent.
        int rotation = (int) getRotation();
        if (rotation == 90 || rotation == 270) {
            int t = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = t;
        }
        float videoRatio = (float) videoWidth / videoHeight;
        if (sarNum > 0 && sarDen > 0) {
            // Example: 720x576 with a sample ratio of 16:15 gives 1.25 * 16 / 15 = 1.333, the
            // shape the picture takes on screen.
            videoRatio = videoRatio * sarNum / sarDen;
        }
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // With no room to fit into, the view falls back to the video's own size, as far as the
        // specs allow.
        if (maxWidth == 0 || maxHeight == 0) {
            setMeasuredDimension(getDefaultSize(videoWidth, widthMeasureSpec), getDefaultSize(videoHeight, heightMeasureSpec));
            return;
        }
        // The width is filled first, then the view is fitted by height if it is too tall. Example:
        // room of 1080x1920 and a 16:9 ratio gives 1080x607; room of 1920x1000 gives a height of
        // 1080, which is over 1000, so the view becomes 1000 high and 1777 wide.
        int width = maxWidth;
        int height = (int) (maxWidth / videoRatio);
        if (height > maxHeight) {
            height = maxHeight;
            width = (int) (maxHeight * videoRatio);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surfaceTexture = texture;
        surfaceWidth = width;
        surfaceHeight = height;
        for (VideoRenderCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceCreated(new Target(), width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        surfaceTexture = texture;
        surfaceWidth = width;
        surfaceHeight = height;
        for (VideoRenderCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceChanged(new Target(), 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        for (VideoRenderCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceDestroyed(new Target());
        }
        // The texture is cleared after the callbacks run. From then on bindToMediaPlayer does
        // nothing and addRenderCallback replays no events.
        surfaceTexture = null;
        // Returning true lets the TextureView release the texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /** This view's current surface. */
    private class Target implements VideoRenderTarget {

        @Override
        public View getRenderView() {
            return TextureRenderView.this;
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer player) {
            // Reads the surface current at bind time, not the one that existed when this Target
            // was created, and wraps it in a new Surface on each call.
            if (surfaceTexture != null) {
                player.setSurface(new Surface(surfaceTexture));
            }
        }
    }
}
