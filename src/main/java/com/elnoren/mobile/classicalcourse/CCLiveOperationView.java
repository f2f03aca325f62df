/*
 * Adapts the base CCPlayOperationView's CCPlayOperationListener callbacks to the live screen's
 * OperationListener: setOnCCPlayOperationListener(OperationListener) installs an anonymous adapter
 * that forwards each base event to the matching live method, passing arguments and the
 * repeat-check result through unchanged. Window style and visibility calls go straight to the base
 * view.
 */
package com.elnoren.mobile.classicalcourse;

import android.content.Context;

/**
 * The full-screen controls of the CC live screen: CCPlayOperationView, whose events the live
 * screen takes under its own names (OperationListener).
 */
public class CCLiveOperationView extends CCPlayOperationView {

    /**
     * Every method must be implemented: the adapter calls each one and the interface gives no
     * defaults.
     */
    public interface OperationListener {
        /** Zoom: full screen. */
        void onZoomClicked();

        /** Back: leave the page, or full screen. */
        void onBackClicked();

        void onShareRequested();

        void onPlayPauseRequested(boolean playing);

        void onDanmakuToggled(boolean show);

        void onDocToggleRequested();

        /** Shows or hides the video. */
        void onVideoVisibilityChanged(boolean videoVisible);

        void onControlsVisibilityChanged(boolean visible);

        void sendQuickChatMessage(String msg);

        boolean hasChatHistory(String msg);
    }

    public CCLiveOperationView(Context context) {
        super(context);
    }

    /**
     * The listener is captured once and called without a null check, so a null listener fails on
     * the first event.
     */
    public void setOnCCPlayOperationListener(final OperationListener listener) {
        setOnCCPlayOperationListener(new CCPlayOperationListener() {
            public void onZoom() {
                listener.onZoomClicked();
            }

            public void onBack() {
                listener.onBackClicked();
            }

            public void onShare() {
                listener.onShareRequested();
            }

            public void onPlayChanged(boolean playing) {
                listener.onPlayPauseRequested(playing);
            }

            public void onDanmakuChanged(boolean open) {
                listener.onDanmakuToggled(open);
            }

            public void onSwitchVideoDoc() {
                listener.onDocToggleRequested();
            }

            public void onVideoVisibleChanged(boolean visible) {
                listener.onVideoVisibilityChanged(visible);
            }

            public void onControlsVisibilityChanged(boolean visible) {
                listener.onControlsVisibilityChanged(visible);
            }

            public void onChatSend(String chatText) {
                listener.sendQuickChatMessage(chatText);
            }

            // The live listener's answer is returned unchanged to the base view.
            public boolean onChatCheckRepeat(String chatText) {
                return listener.hasChatHistory(chatText);
            }
        });
    }

    public void setWindowStyle(CCWindowStyle style) {
        applyWindowStyle(style);
    }

    /** Shows or hides the controls. */
    public void setControlVisible(boolean visible) {
        // GONE, not INVISIBLE, so hidden controls take no layout space.
        setVisibility(visible ? VISIBLE : GONE);
    }
}
