package com.elnoren.mobile.clouddisk;

import java.util.Locale;

/**
 * File sizes as short text: bytes to "512B", "1.5K", "2.3M" or "1.1G".
 */
public class FileSizeFormatter {

    public static String format(double size) {
        if (size < 1024) {
            // Whole bytes below 1024, e.g. 512 gives "512B".
            return String.format(Locale.US, "%.0fB", size);
        }
        String[] units = {"K", "M", "G", "T"};
        int unit = -1;
        // Stops at T, so larger sizes stay in T: 2048 TB shows "2048.0T". 1536 gives "1.5K".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }
}
