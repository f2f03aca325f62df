package com.elnoren.mobile.webapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The search bar a web page screen may show above its page (view id search_bar).
 */
public class WebViewSearchBar extends LinearLayout {

    public WebViewSearchBar(Context context) {
        super(context);
    }

    /**
     * The constructor layout inflation calls, needed because the bar is placed in XML.
     */
    public WebViewSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
