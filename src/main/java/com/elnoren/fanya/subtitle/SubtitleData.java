package com.elnoren.fanya.subtitle;

import java.util.TreeMap;

/**
 * A video's subtitles, in the order of their start times (ms).
 */
public class SubtitleData {
    /**
     * Keyed by start ms, so a repeated start time replaces the earlier entry.
     */
    public final TreeMap<Integer, SubtitleEntry> entries = new TreeMap<Integer, SubtitleEntry>();
}
