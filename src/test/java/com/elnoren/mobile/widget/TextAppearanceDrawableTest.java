/*
 * Checks TextAppearanceDrawable's intrinsic size in Robolectric's native graphics mode, where text
 * measuring gives real sizes. One line gives a positive width and height, and a longer two-line
 * text makes both larger. Once a text path is set, the width is -1.
 */
package com.elnoren.mobile.widget;

import android.graphics.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextAppearanceDrawableTest {

    @Test
    public void sizeFollowsTheText() {
        TextAppearanceDrawable drawable = new TextAppearanceDrawable(RuntimeEnvironment.getApplication());
        drawable.setText("Hello");
        int oneLine = drawable.getIntrinsicHeight();
        int shortWidth = drawable.getIntrinsicWidth();
        assertTrue(oneLine > 0 && shortWidth > 0);

        // Longer than "Hello" and split by a line break, so both width and height must grow.
        drawable.setText("Hello, world\nsecond line");
        assertTrue(drawable.getIntrinsicWidth() > shortWidth);
        assertTrue(drawable.getIntrinsicHeight() > oneLine);

        // Text drawn along a path has no intrinsic size.
        drawable.setTextPath(new Path());
        // -1 is Android's Drawable value for having no intrinsic size.
        assertEquals(-1, drawable.getIntrinsicWidth());
    }
}
