/*
 * Parses SRT text into a SubtitleData keyed by start time. The text is split into blocks at blank
 * lines, each block's time line is matched by one pattern, and the lines after it become the
 * entry's text.
 */
package com.elnoren.fanya.subtitle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SubRip (SRT) text: blocks of a number, "00:00:01,000 --> 00:00:04,500" and the text lines,
 * separated by blank lines.
 */
public class SubtitleParser {
    /**
     * Hours take any number of digits, and a comma or a dot may come before the milliseconds.
     * find() lets the times sit anywhere in the line.
     */
    private static final Pattern TIMES = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})");

    /** The subtitles of the text (none for an empty text); null when it is not SRT. */
    public static SubtitleData parse(String raw) {
        SubtitleData data = new SubtitleData();
        if (raw.trim().isEmpty()) {
            return data;
        }
        // Carriage returns are dropped first, so CRLF files split the same way. A line holding
        // only whitespace also counts as a block separator.
        for (String block : raw.replace("\r", "").trim().split("\n\\s*\n")) {
            String[] lines = block.split("\n");
            int timeLine = lines.length > 1 && !lines[0].contains("-->") ? 1 : 0;
            Matcher m = TIMES.matcher(lines[timeLine]);
            if (!m.find()) {
                // One bad block rejects the whole text and discards entries already parsed.
                return null;
            }
            SubtitleEntry entry = new SubtitleEntry();
            entry.startTime = new SubtitleEntry.Time(millis(m, 1));
            entry.endTime = new SubtitleEntry.Time(millis(m, 5));
            StringBuilder text = new StringBuilder();
            for (int i = timeLine + 1; i < lines.length; i++) {
                // Text lines are joined with '<br/>'. Example: 'Hi' and 'there' become
                // 'Hi<br/>there'.
                text.append(text.length() > 0 ? "<br/>" : "").append(lines[i]);
            }
            entry.text = text.toString();
            // A later block with the same start time replaces the earlier one.
            data.entries.put(entry.startTime.millis, entry);
        }
        return data;
    }

    private static int millis(Matcher m, int group) {
        // Example: '01:02:03,456' gives ((1*60+2)*60+3)*1000+456 = 3723456 ms. Hours above 596
        // exceed the int range.
        return ((Integer.parseInt(m.group(group)) * 60 + Integer.parseInt(m.group(group + 1))) * 60
                + Integer.parseInt(m.group(group + 2))) * 1000 + Integer.parseInt(m.group(group + 3));
    }
}
