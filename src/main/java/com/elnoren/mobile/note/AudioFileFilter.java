package com.elnoren.mobile.note;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts visible folders (so a scan can go into them) and audio files by their extension.
 */
public class AudioFileFilter implements FileFilter {

    private static final String[] EXTENSIONS = {".mp3", ".amr", ".acc", ".aac"};

    @Override
    public boolean accept(File file) {
        // Checked first, so hidden folders are not entered either.
        if (file.isHidden()) {
            return false;
        }
        if (file.isDirectory()) {
            return true;
        }
        // Locale.US keeps lower-casing independent of the device language, so "SONG.MP3" matches
        // ".mp3".
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
