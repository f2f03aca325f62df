/*
 * Builds one tappable row of white text for each string in the live_quick_remarks array, stacked
 * top to bottom. A tap reports that row's string to the single listener set on the view.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The panel of quick remarks a viewer sends with one tap. The live view names the pick
 * onRemarkSelected, the replay view onQuickRemark.
 */
public class LiveQuickRemarkView extends LinearLayout {

    /**
     * Both methods do nothing by default, so a listener overrides only the one its view uses.
     */
    public interface OnLiveQuickRemarkListener {
        default void onRemarkSelected(CharSequence s) {
        }

        default void onQuickRemark(CharSequence content) {
        }
    }

    private OnLiveQuickRemarkListener listener;

    public LiveQuickRemarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (final String remark : getResources().getStringArray(R.array.live_quick_remarks)) {
            TextView item = new TextView(context);
            item.setText(remark);
            item.setTextColor(0xFFFFFFFF);
            // Padding values are raw pixels, not scaled for screen density.
            item.setPadding(24, 12, 24, 12);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap calls both methods; while no listener is set, taps do nothing.
                    if (listener != null) {
                        listener.onRemarkSelected(remark);
                        listener.onQuickRemark(remark);
                    }
                }
            });
            addView(item);
        }
    }

    public void setOnLiveQuickRemarkListener(OnLiveQuickRemarkListener listener) {
        this.listener = listener;
    }
}
