package com.elnoren.fanya.subtitle;

/**
 * One subtitle: its text (may hold simple HTML) between two times of the video.
 */
public class SubtitleEntry {

    public static class Time {
        /**
         * Milliseconds from the start of the video, e.g. 4500 for 00:00:04,500.
         */
        public final int millis;

        public Time(int millis) {
            this.millis = millis;
        }
    }

    public Time startTime;
    public Time endTime;
    public String text;
}
