/*
 * A vertical drawer layout: a row of three equal-width tab titles sits over a content area holding
 * the catalog, bookmark and note lists. A title and its list share one index (0, 1, 2). Tapping a
 * title calls select, which shows that list alone and colours that title. The settings listener it
 * hands out switches the background between night and day and then reapplies the current tab.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.elnoren.reader.R;

/**
 * The reader's drawer: three tabs, the catalog, the bookmarks and the notes.
 */
public class NaviView extends LinearLayout {

    public interface NaviViewCallback {
        ReaderSession getController();

        DrawerLayout getDrawerLayout();
    }

    /**
     * Indexed alike with pages: 0 catalog, 1 bookmarks, 2 notes; select relies on both arrays
     * having three entries.
     */
    private final TextView[] tabs = new TextView[3];
    private final View[] pages = new View[3];
    private final CatalogView catalogView;
    private final BookmarkView bookmarkView;
    private final DashListView dashView;
    private NaviViewCallback callback;
    /**
     * Index of the shown tab, kept so that a settings change can reapply it.
     */
    private int selected;

    private final OnSettingsChangedListener settingsListener = new OnSettingsChangedListener() {
        @Override
        public void onSettingsChanged(ReaderSettings settings) {
            // Night background only for STYLE_NIGHT; null settings and every other style get the
            // day background.
            boolean night = settings != null && settings.getBackgroundStyle() == ReaderSettings.STYLE_NIGHT;
            setBackgroundColor(getResources().getColor(night ? R.color.lib_reader_page_background_night
                    : R.color.lib_reader_page_background));
            // Reapplies the shown tab's visibility and title colours after the background change.
            select(selected);
        }
    };

    public NaviView(Context context) {
        this(context, null);
    }

    public NaviView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Day background until the first settings change arrives.
        setBackgroundColor(getResources().getColor(R.color.lib_reader_page_background));
        LinearLayout tabRow = new LinearLayout(context);
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(context);
        // Height 0 with weight 1 lets the lists fill whatever space the tab row leaves.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        catalogView = new CatalogView(context);
        bookmarkView = new BookmarkView(context);
        dashView = new DashListView(context);
        pages[0] = catalogView;
        pages[1] = bookmarkView;
        pages[2] = dashView;
        int[] titles = {R.string.lib_reader_catalog, R.string.lib_reader_bookmark, R.string.lib_reader_note};
        // 12 dp in pixels, e.g. 36 px at density 3, applied on all four sides of each title.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < 3; i++) {
            final int index = i;
            tabs[i] = new TextView(context);
            tabs[i].setText(titles[i]);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setPadding(padding, padding, padding, padding);
            tabs[i].setOnClickListener(v -> select(index));
            // Width 0 and weight 1 split the row into three equal tabs.
            tabRow.addView(tabs[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            content.addView(pages[i], new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Starts on the catalog.
        select(0);
    }

    /** Shows one tab's list; the selected tab's title is in the app colour. */
    public void select(int index) {
        selected = index;
        // An index outside 0 to 2 hides every list and greys every title.
        for (int i = 0; i < 3; i++) {
            pages[i].setVisibility(i == index ? VISIBLE : GONE);
            tabs[i].setTextColor(i == index ? getResources().getColor(R.color.lib_reader_colorPrimary) : Color.GRAY);
        }
    }

    public void setNavigationViewCallback(NaviViewCallback callback) {
        this.callback = callback;
    }

    public OnSettingsChangedListener getOnSettingsChangedListener() {
        return settingsListener;
    }

    public CatalogView getCatalogView() {
        return catalogView;
    }

    public BookmarkView getBookmarkView() {
        return bookmarkView;
    }

    public DashListView getDashView() {
        return dashView;
    }
}
