package com.elnoren.mobile.live;

/**
 * The chat of a live room and the view it runs beside.
 */
public class LiveChatHelper {

    /** What the chat asks of the view it runs beside. */
    public interface Callback {
        /** The play position as danmaku time. */
        String getDanMuTime();

        /**
         * The chat asks the view it runs beside to refresh itself.
         */
        void onRefresh();
    }
}
