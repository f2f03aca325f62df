package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.note.dao.NoteImageDao;

import java.util.ArrayList;
import java.util.List;

/**
 * A note's content split into items: NoteText (type 1) and NoteImage (type 2). The content text
 * holds images as markers (NoteImage.getString()); the images' files and URLs are looked up in
 * NoteImageDao by code. After parsing, the items always start with a text and every image is
 * followed by a text (either may be empty), so the editor has a place for the caret around each
 * image.
 */
public class ContentItems {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;

    private final NoteImageDao imageDao;
    /**
     * Items are NoteText or NoteImage. add and remove do not keep texts first and after each
     * image, so call updateItems after them.
     */
    private final List<Parcelable> items = new ArrayList<>();

    public ContentItems(Context context) {
        imageDao = NoteImageDao.getInstance(context);
    }

    /**
     * Parses the content into items, replacing the current ones.
     */
    public void setContentText(String content) {
        items.clear();
        if (content == null) {
            content = "";
        }
        int start = 0;
        StringBuilder text = new StringBuilder();
        while (true) {
            // An opening marker without a closing one ends the parse; the rest, marker included,
            // stays plain text.
            int mark = content.indexOf(NoteImage.MARK_START, start);
            int end = mark < 0 ? -1 : content.indexOf(NoteImage.MARK_END, mark + NoteImage.MARK_START.length());
            if (end < 0) {
                text.append(content.substring(start));
                break;
            }
            text.append(content, start, mark);
            // The code runs to the first MARK_END, so a code containing it would be cut short.
            String code = content.substring(mark + NoteImage.MARK_START.length(), end);
            // A line break around an image is implied by the image itself.
            items.add(new NoteText(trimBreaks(text.toString())));
            text.setLength(0);
            // A code NoteImageDao does not know still becomes an image, holding only its code.
            NoteImage image = imageDao.getByCode(code);
            if (image == null) {
                image = new NoteImage();
                image.setCode(code);
            }
            items.add(image);
            // Two markers in a row leave an empty text between them: "[img:a][img:b]" parses to
            // "", a, "", b, "".
            start = end + NoteImage.MARK_END.length();
        }
        items.add(new NoteText(trimBreaks(text.toString())));
    }

    private static String trimBreaks(String s) {
        // Drops at most one break at each end, the one an image marker implies.
        if (s.startsWith("\n")) s = s.substring(1);
        if (s.endsWith("\n")) s = s.substring(0, s.length() - 1);
        return s;
    }

    /**
     * The content text of the items: texts as they are, images as their markers on a line of
     * their own.
     */
    public String getContentText() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            Parcelable item = items.get(i);
            if (item instanceof NoteImage) {
                // Example: "a", image x, "b" gives "a\n[img:x]\nb", which setContentText parses
                // back into the same items.
                builder.append('\n').append(((NoteImage) item).getString()).append('\n');
            } else if (item instanceof NoteText && ((NoteText) item).getText() != null) {
                builder.append(((NoteText) item).getText());
            }
        }
        // Removes the break added before a leading image or after a trailing one.
        return trimBreaks(builder.toString());
    }

    /**
     * The text of the note without its images.
     */
    public String getTxtContentText() {
        StringBuilder builder = new StringBuilder();
        for (Parcelable item : items) {
            // Empty texts, such as those between images, are skipped so they add no blank lines.
            if (item instanceof NoteText && !TextUtils.isEmpty(((NoteText) item).getText())) {
                if (builder.length() > 0) builder.append('\n');
                builder.append(((NoteText) item).getText());
            }
        }
        return builder.toString();
    }

    /**
     * The first non-blank line of text, or null when the note has no text.
     */
    public String createTitle() {
        // An empty text splits into one empty line, so a note with only images gets null.
        for (String line : getTxtContentText().split("\n")) {
            if (!TextUtils.isEmpty(line.trim())) {
                return line.trim();
            }
        }
        return null;
    }

    /**
     * The images known to NoteImageDao (they have a local file or a URL), in content order.
     */
    public List<NoteImage> getNoteImages() {
        List<NoteImage> images = new ArrayList<>();
        for (NoteImage image : getAllNoteImages()) {
            if (!TextUtils.isEmpty(image.getLocalPath()) || !TextUtils.isEmpty(image.getImgUrl())) {
                images.add(image);
            }
        }
        return images;
    }

    /**
     * Every image marker in the content, also those of which only the code is known.
     */
    public List<NoteImage> getAllNoteImages() {
        List<NoteImage> images = new ArrayList<>();
        for (Parcelable item : items) {
            if (item instanceof NoteImage) {
                images.add((NoteImage) item);
            }
        }
        return images;
    }

    /**
     * Re-parses the items from their own content text, which merges neighbouring texts and puts a
     * text between images again after items were added or removed.
     */
    public void updateItems() {
        setContentText(getContentText());
    }

    /**
     * True when the note has neither an image nor any non-blank text.
     */
    public boolean isEmpty() {
        // A marker whose code NoteImageDao does not know still counts as an image here.
        return getAllNoteImages().isEmpty() && getTxtContentText().trim().isEmpty();
    }

    public int getContentType(int position) {
        // Anything that is not a NoteImage is reported as text.
        return items.get(position) instanceof NoteImage ? TYPE_IMAGE : TYPE_TEXT;
    }

    public int size() {
        return items.size();
    }

    public Parcelable get(int position) {
        return items.get(position);
    }

    public void add(int position, Parcelable item) {
        items.add(position, item);
    }

    public Parcelable remove(int position) {
        return items.remove(position);
    }

    public boolean remove(Parcelable item) {
        // Goes by equals, so a NoteImage removes the first image with the same code.
        return items.remove(item);
    }
}
