package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The progress bar of the video upload popup.
 */
public class VideoProgressView extends ProgressBar {

    /**
     * Only the layout constructor exists, so the bar is built from XML, not in code from a Context
     * alone.
     */
    public VideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
