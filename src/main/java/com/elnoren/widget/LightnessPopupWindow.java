/*
 * Popup with one seek bar for the reader's lightness. It opens at the saved value and reports each
 * drag to the host activity, which must implement ReaderListener, as a LightnessSeekBar click that
 * carries the new value.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.elnoren.mobile.R;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.ReaderListener;

/**
 * The book reader's lightness, 0 to 255.
 */
public class LightnessPopupWindow extends PopupWindow {

    public LightnessPopupWindow(Activity activity, int layout) {
        // The layout is inflated without a parent and must contain read_lightness_seek.
        super(LayoutInflater.from(activity).inflate(layout, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final ReaderListener listener = (ReaderListener) activity;
        SeekBar seekBar = getContentView().findViewById(R.id.read_lightness_seek);
        seekBar.setMax(255);
        // A negative saved lightness is shown as 0; for example, -5 starts the bar at its left
        // end.
        seekBar.setProgress(Math.max(0, listener.getBookReaderInfo().readSettings.getLightness()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // Only user drags are reported, so setting the starting progress above sends
                // nothing.
                if (fromUser) {
                    listener.onClickButton(EnumReaderButton.LightnessSeekBar, s, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
            }
        });
    }
}
