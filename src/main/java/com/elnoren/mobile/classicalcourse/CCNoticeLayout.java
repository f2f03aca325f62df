package com.elnoren.mobile.classicalcourse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A notice over the CC player (no network, mobile data...) with a close button and one action:
 * "reload" reports action 1, any other action name (e.g. "go on") action 2.
 */
public class CCNoticeLayout extends FrameLayout {

    /**
     * The replay screen names the two events onNoticeCancel and onNoticeAction, the live screen
     * requestLandscape and onPlayModeChanged: a listener overrides one pair.
     */
    public interface CCNoticeListener {
        /** The user closed the notice. */
        default void onNoticeCancel() {
            // Closing the notice falls through to requestLandscape, so a live-screen listener that
            // overrides only that pair still gets the event.
            requestLandscape();
        }

        /** The user tapped the action: 1 reload, 2 go on. */
        default void onNoticeAction(int action) {
            // A replay-screen listener that overrides onNoticeAction no longer reaches
            // onPlayModeChanged, so a listener should override only one pair.
            onPlayModeChanged(action);
        }

        /**
         * Both pairs end in no-ops, so a listener that overrides neither pair ignores the notice.
         */
        default void requestLandscape() {
        }

        default void onPlayModeChanged(int action) {
        }
    }

    public static final int ACTION_RELOAD = 1;
    public static final int ACTION_GO_ON = 2;

    private final TextView contentView;
    private final TextView operateView;
    private CCNoticeListener listener;
    /**
     * Stays "go on" until setOperateName is given the reload string.
     */
    private int action = ACTION_GO_ON;

    public CCNoticeLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_cc_notice, this, true);
        contentView = findViewById(R.id.notice_content);
        operateView = findViewById(R.id.notice_operate);
        operateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // action is read at click time, so a later setOperateName changes what the
                    // next tap reports.
                    listener.onNoticeAction(action);
                }
            }
        });
        findViewById(R.id.notice_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoticeCancel();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; with null, both buttons do nothing.
     */
    public void setOnCCToastListener(CCNoticeListener listener) {
        this.listener = listener;
    }

    public void setContent(int resId) {
        contentView.setText(resId);
    }

    public void setOperateName(int resId) {
        operateView.setText(resId);
        // Only R.string.cc_reload gives 1; every other name resource gives 2.
        action = resId == R.string.cc_reload ? ACTION_RELOAD : ACTION_GO_ON;
    }
}
