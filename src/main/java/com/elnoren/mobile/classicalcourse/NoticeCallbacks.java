package com.elnoren.mobile.classicalcourse;

import android.content.Context;

/**
 * The full-screen controls of the CC live screen: CCPlayOperationView, whose events the live
 * screen takes under its own names (NoticeBodyListener).
 */
public class NoticeCallbacks extends CCPlayOperationView {

    public interface NoticeBodyListener {
        /** Zoom: full screen. */
        void onChatStateChanged();

        /** Back: leave the page, or full screen. */
        void onSwitchDocClicked();

        void onShareRequested();

        void onPlayPauseRequested(boolean playing);

        void onDanmakuToggled(boolean show);

        void onDocToggleRequested();

        /** Shows or hides the video. */
        void onNetworkChanged(boolean videoVisible);

        void onUserCountVisibilityChanged(boolean visible);

        void sendQuickChatMessage(String msg);

        boolean hasChatHistory(String msg);
    }

    public NoticeCallbacks(Context context) {
        super(context);
    }

    public void setOnCCPlayOperationListener(final NoticeBodyListener listener) {
        setOnCCPlayOperationListener(new CCPlayOperationListener() {
            public void onZoom() {
                listener.onChatStateChanged();
            }

            public void onBack() {
                listener.onSwitchDocClicked();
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
                listener.onNetworkChanged(visible);
            }

            public void onControlsVisibilityChanged(boolean visible) {
                listener.onUserCountVisibilityChanged(visible);
            }

            public void onChatSend(String chatText) {
                listener.sendQuickChatMessage(chatText);
            }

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
        setVisibility(visible ? VISIBLE : GONE);
    }
}
