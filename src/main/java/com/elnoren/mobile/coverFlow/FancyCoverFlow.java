/*
 * Extends Gallery with a static transformation for each child, computed from how far the child's
 * centre lies from the gallery's centre. That distance is clamped to one half-width and moves each
 * effect linearly from full at the centre to the configured unselected value at the edge or
 * beyond. The setters only store values, which take effect the next time the children are drawn.
 */
package com.elnoren.mobile.coverFlow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * A Gallery that turns, shrinks, fades and greys the covers beside the selected one, the more the
 * farther they are from the centre.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {
    /**
     * One camera is shared by all children; save and restore keep one child's rotation from
     * carrying over to the next.
     */
    private final Camera camera = new Camera();
    /**
     * Defaults of 1.0 and a rotation of 0 leave every child unchanged until the setters are
     * called.
     */
    private float unselectedAlpha = 1.0f;
    private float unselectedSaturation = 1.0f;
    private float unselectedScale = 1.0f;
    private int maxRotation = 0;
    private float scaleDownGravity = 0.5f;

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, Gallery does not call getChildStaticTransformation for each child.
        setStaticTransformationsEnabled(true);
    }

    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        super.setUnselectedAlpha(unselectedAlpha);
        // Also stored here, because the transformation below sets each child's alpha itself.
        this.unselectedAlpha = unselectedAlpha;
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    /** 0 shrinks towards the top, 1 towards the bottom. */
    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            // Before layout there is no width to measure against; returning false leaves the child
            // untransformed.
            return false;
        }
        float center = getPaddingLeft() + width / 2f;
        float childCenter = child.getLeft() + child.getWidth() / 2f;
        // -1 .. 1: how far the child is left or right of the centre, in half widths.
        float effect = Math.max(-1f, Math.min(1f, (childCenter - center) / (width / 2f)));
        // Worked example: in a 600 px wide gallery the centre is at 300, so a child centred at 450
        // gives effect 0.5 and amount 0.5.
        float amount = Math.abs(effect);

        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        // With unselectedAlpha 0.4, that child gets 1 - 0.5 * 0.6 = 0.7.
        t.setAlpha(1f - amount * (1f - unselectedAlpha));

        Matrix matrix = t.getMatrix();
        camera.save();
        // Children right of centre turn one way and those left of it turn the other; with
        // maxRotation 40, the child above turns by -20 degrees.
        camera.rotateY(-effect * maxRotation);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving to the origin before the rotation and back after it makes the child turn about
        // its own centre instead of its top-left corner.
        matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
        matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
        float scale = 1f - amount * (1f - unselectedScale);
        // With unselectedScale 0.6, the child above is scaled to 0.8, pivoting on its horizontal
        // centre and at scaleDownGravity of its height.
        matrix.postScale(scale, scale, child.getWidth() / 2f, child.getHeight() * scaleDownGravity);

        if (child instanceof ImageView) {
            ColorMatrix colors = new ColorMatrix();
            // Only image children are greyed, and the filter is replaced on every pass, so a child
            // that moves back to the centre regains full colour.
            colors.setSaturation(1f - amount * (1f - unselectedSaturation));
            ((ImageView) child).setColorFilter(new ColorMatrixColorFilter(colors));
        }
        return true;
    }
}
