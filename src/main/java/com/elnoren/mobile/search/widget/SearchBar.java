/*
 * A LinearLayout whose child views, found after inflation, carry the search text and an inner
 * container. setSearchText, show and hide change the text and visibility, and setMode recolours
 * the bar, the container and the text for day or night.
 */
package com.elnoren.mobile.search.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The tappable search box put at the top of lists (layout search_bar_normal); a tap opens the
 * list's search screen.
 */
public class SearchBar extends LinearLayout {

    private View container;
    private TextView searchText;

    public SearchBar(Context context) {
        super(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The two children exist only once the layout is inflated, so setSearchText and setMode can be
     * used only on a bar inflated from a layout with R.id.container and R.id.tv_search_text.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = findViewById(R.id.container);
        searchText = (TextView) findViewById(R.id.tv_search_text);
    }

    public void setSearchText(CharSequence text) {
        searchText.setText(text);
    }

    public void setSearchText(int resId) {
        searchText.setText(resId);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Colours the bar for NightModeHelper.MODE_DAY or MODE_NIGHT.
     */
    public void setMode(int mode) {
        // Any mode other than 1 gets the day colours.
        boolean night = mode == 1; // NightModeHelper.MODE_NIGHT
        setBackgroundColor(night ? Color.parseColor("#1E1E1E") : Color.parseColor("#F2F2F2"));
        container.setBackgroundColor(night ? Color.parseColor("#2C2C2C") : Color.WHITE);
        searchText.setTextColor(night ? Color.parseColor("#777777") : Color.parseColor("#999999"));
    }
}
