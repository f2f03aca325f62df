package com.elnoren.email.view.recipients;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

/**
 * Recipient input that shows each chosen recipient as a token. Listeners hear about tokens added
 * and removed.
 */
public class TokenCompleteTextView<T> extends MultiAutoCompleteTextView {

    /**
     * Layout inflation calls this two-argument constructor, so the view can come from XML.
     */
    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Listeners get tokens as the view's T.
     */
    public interface TokenListener<T> {
        void onTokenAdded(T token);

        void onTokenRemoved(T token);
    }
}
