/*
 * Popup that fills the layout's settings_container with five text buttons: two page modes, two
 * screen-off choices and an orientation toggle. Each button sends its control and a fixed value to
 * the host activity, which must implement ReaderListener, and the reader decides what the value
 * means.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.reader.bookreader.EnumReaderButton;

/**
 * The book reader's settings (non-EPUB books): page mode, screen-off time and orientation.
 */
public class ReadPdgSettingPopupWindow extends PopupWindow {

    public ReadPdgSettingPopupWindow(Activity activity, int layout) {
        super(LayoutInflater.from(activity).inflate(layout, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout box = getContentView().findViewById(R.id.settings_container);
        ReaderBars.button(box, "单页", EnumReaderButton.PageMode, 0);
        ReaderBars.button(box, "滚动", EnumReaderButton.PageMode, 2);
        ReaderBars.button(box, "5分钟", EnumReaderButton.ScreenCloseMode, 1);
        ReaderBars.button(box, "常亮", EnumReaderButton.ScreenCloseMode, 100);
        ReaderBars.button(box, "横竖屏", EnumReaderButton.Orientation, 0);
    }
}
