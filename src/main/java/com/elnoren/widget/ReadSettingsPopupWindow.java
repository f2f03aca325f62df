/*
 * Popup for EPUB text size and page mode, built on a given content view and shown at the bottom of
 * the anchor's window. setReaderListener and setEpubBookZoom must be called before initViews,
 * because initViews builds the buttons and reads the zoom state at once. The zoom buttons report
 * through that listener, while the page-mode buttons report through the activity cast to
 * ReaderListener.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.reader.EpubBookZoom;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.ReaderListener;

/**
 * The EPUB reader's settings: smaller and larger text (zoom) and the page mode (single or flip).
 */
public class ReadSettingsPopupWindow extends PopupWindow {
    private final Activity activity;
    private final View anchor;
    private final View content;
    private ReaderListener readerListener;
    private EpubBookZoom epubBookZoom;
    private TextView zoomOut;
    private TextView zoomIn;

    public ReadSettingsPopupWindow(Activity activity, View anchor, View content) {
        super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        this.anchor = anchor;
        this.content = content;
        setOutsideTouchable(true);
    }

    public void setReaderListener(ReaderListener readerListener) {
        this.readerListener = readerListener;
    }

    public void setEpubBookZoom(EpubBookZoom epubBookZoom) {
        this.epubBookZoom = epubBookZoom;
    }

    public void changeBackground(int readMode) {
        // Read mode 1 gets the dark background; any other value gets white.
        content.setBackgroundColor(readMode == 1 ? 0xFF191919 : 0xFFFFFFFF);
    }

    public void initViews() {
        LinearLayout box = content.findViewById(R.id.settings_container);
        // Clearing first lets initViews run again without doubling the buttons.
        box.removeAllViews();
        // No control is passed, so ReaderBars adds no click listener; the zoom buttons set their
        // own below.
        zoomOut = ReaderBars.button(box, "A-", null, 0);
        // The size is read when the button is clicked, so at zoom size 3, A- sends 2 and A+ sends
        // 4.
        zoomOut.setOnClickListener(v -> readerListener.onClickButton(EnumReaderButton.EpubZoom, v, epubBookZoom.getZoomSize() - 1));
        zoomIn = ReaderBars.button(box, "A+", null, 0);
        zoomIn.setOnClickListener(v -> readerListener.onClickButton(EnumReaderButton.EpubZoom, v, epubBookZoom.getZoomSize() + 1));
        ReaderBars.button(box, "单页", EnumReaderButton.PageMode, 0);
        ReaderBars.button(box, "仿真", EnumReaderButton.PageMode, 1);
        initZoomBtnEnable();
    }

    /** The zoom buttons work while the text can grow or shrink and no zoom is pending. */
    public void initZoomBtnEnable() {
        // The state is refreshed before canZoomOut and canZoomIn are read, so the buttons match
        // the latest zoom.
        epubBookZoom.updateZoomState();
        zoomOut.setEnabled(epubBookZoom.canZoomOut());
        zoomIn.setEnabled(epubBookZoom.canZoomIn());
    }

    public void show() {
        // Bottom gravity with offsets 0,0 places the popup at the bottom of the window the anchor
        // belongs to.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
