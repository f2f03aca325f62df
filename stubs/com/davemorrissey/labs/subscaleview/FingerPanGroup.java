// Stand-in for FingerPanGroup, a class the app added to the subsampling-scale-image-view package;
// it is not in the published 3.10.0 artifact. A one-finger vertical drag on the unzoomed image
// moves it and fades the background; a long drag closes the screen, a short one springs back.
package com.davemorrissey.labs.subscaleview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class FingerPanGroup extends FrameLayout {

    /** Told how far the image has been dragged and how opaque the background now is. */
    public interface onAlphaChangedListener {
        void onAlphaChanged(float alpha);

        void onTranslationYChanged(float y);
    }

    private onAlphaChangedListener listener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public FingerPanGroup(Context context) {
        this(context, null);
    }

    public FingerPanGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnAlphaChangeListener(onAlphaChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // Only a one-finger, mostly vertical move on an image at its smallest scale drags.
                if (ev.getPointerCount() == 1 && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)
                        && isImageAtMinScale()) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        View child = getChildAt(0);
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                move(child, dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (Math.abs(dy) > getHeight() / 4 && getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                } else {
                    move(child, 0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void move(View child, float y) {
        if (child != null) {
            child.setTranslationY(y);
        }
        float alpha = getHeight() == 0 ? 1f : Math.max(0f, 1f - Math.abs(y) / getHeight());
        if (getBackground() != null) {
            getBackground().setAlpha((int) (alpha * 255));
        }
        if (listener != null) {
            listener.onAlphaChanged(alpha);
            listener.onTranslationYChanged(y);
        }
    }

    private boolean isImageAtMinScale() {
        View child = getChildAt(0);
        if (child instanceof SubsamplingScaleImageView) {
            SubsamplingScaleImageView image = (SubsamplingScaleImageView) child;
            return image.getScale() <= image.getMinScale();
        }
        return true;
    }
}
