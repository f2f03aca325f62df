/*
 * Process-wide singleton that holds the text selection shared by the page's touch handling and
 * drawing: the start and end words, the selecting flag and the line range found by the last text
 * extraction. Hit tests walk PageInfo.textInfo line by line and word by word, using the same page
 * coordinates as the words' boxes. Handle hits, handle and popup positions all come from the two
 * stored words. getSelectionRange only reflects a preceding getSelectedText, so call that first.
 */
package com.elnoren.reader.epub.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.epub.widget.PageView;

import java.io.File;

/**
 * Finds words and marks under a touch on a laid-out page, and holds the text selection: its
 * start and end words, where its handles are and where its popup goes.
 */
public class TextSelectionHelper {

    /**
     * Created lazily by the first getInstance and then reused, so the density is read only once.
     */
    private static TextSelectionHelper instance;

    private final float density;
    private WordInfo startWord;
    private WordInfo endWord;
    private boolean selecting;
    private int[] range;

    /**
     * getInstance passes the application context, so the singleton keeps no activity alive.
     */
    private TextSelectionHelper(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static TextSelectionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TextSelectionHelper(context.getApplicationContext());
        }
        return instance;
    }

    public float getDensity() {
        return density;
    }

    public boolean isSelecting() {
        return selecting;
    }

    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    public void setSelection(WordInfo start, WordInfo end) {
        startWord = start;
        endWord = end;
    }

    public void setStartWord(WordInfo word) {
        startWord = word;
    }

    public void setEndWord(WordInfo word) {
        endWord = word;
    }

    private boolean isNear(WordInfo word, int x, int y) {
        // The touch slop is 24 dp in pixels. At density 2 it is 48, so a touch up to 48 px from
        // the word's centre, both horizontally and vertically, counts as on the handle.
        int slop = (int) (24 * density);
        return word != null && Math.abs(word.x + word.width / 2 - x) <= slop
                && Math.abs(word.y + word.height / 2 - y) <= slop;
    }

    public boolean isOnStartHandle(int x, int y) {
        // Handles only exist while selecting; outside that mode this is false even over the start
        // word.
        return selecting && isNear(startWord, x, y);
    }

    public boolean isOnEndHandle(int x, int y) {
        return selecting && isNear(endWord, x, y);
    }

    /** The word whose box holds the point, null if none. */
    public WordInfo findWordAt(float x, float y, PageInfo page) {
        if (page == null || page.textInfo == null) {
            return null;
        }
        for (TextLineInfo line : page.textInfo.lineArr) {
            for (WordInfo word : line.wordArr) {
                // Left and top edges are inclusive and right and bottom edges exclusive, so a
                // point on the border between two adjacent words goes to the right or lower one;
                // the first match in line order wins.
                if (x >= word.x && x < word.x + word.width && y >= word.y && y < word.y + word.height) {
                    return word;
                }
            }
        }
        return null;
    }

    /**
     * The word a dragged handle reaches: on the point's line, the last word starting before the
     * point (end handle) or the first ending after it (start handle).
     */
    public WordInfo findBoundaryWord(float x, float y, PageInfo page, boolean end) {
        if (page == null || page.textInfo == null) {
            return null;
        }
        for (TextLineInfo line : page.textInfo.lineArr) {
            // A line is picked by its first word's vertical span. Empty lines are skipped, and a
            // point outside every line gives null.
            if (line.wordArr.length == 0 || y < line.wordArr[0].y || y >= line.wordArr[0].y + line.wordArr[0].height) {
                continue;
            }
            // This is the fallback when no word qualifies. An end handle left of every word gets
            // the first word; a start handle right of every word gets the last.
            WordInfo found = end ? line.wordArr[0] : line.wordArr[line.wordArr.length - 1];
            for (WordInfo word : line.wordArr) {
                // Example: with words at x 0, 40 and 80, each 30 wide, and the point at x 50, the
                // end handle takes the word at 40 (the last one starting at or before 50). The
                // start handle also takes the word at 40, the first whose right edge (70) reaches
                // 50.
                if (end && word.x <= x) {
                    found = word;
                } else if (!end && word.x + word.width >= x) {
                    return word;
                }
            }
            return found;
        }
        return null;
    }

    /** The mark drawn under the point on this page, null if none. */
    public PageMark findMarkAt(float x, float y, PageView view) {
        // With no page loaded, page is null, findWordAt returns null and so does this method.
        PageInfo page = view.getEpubPage() == null ? null : view.getEpubPage().getPageInfo();
        WordInfo word = findWordAt(x, y, page);
        if (word != null) {
            for (PageMark mark : view.getMarkList()) {
                // Marks flagged for deletion are ignored; among the rest, the first in list order
                // that covers the word is returned.
                if (mark.getOperation() != PageMark.OPERATION.DELETE.ordinal()
                        && PageView.covers(mark, page.textInfo.fileId, word)) {
                    return mark;
                }
            }
        }
        return null;
    }

    /** The selected text of the page, and the first and last lines it takes. */
    public String getSelectedText(PageView view) {
        StringBuilder text = new StringBuilder();
        PageInfo page = view.getEpubPage() == null ? null : view.getEpubPage().getPageInfo();
        // The range is reset on every call, so an empty selection never reports the range of an
        // earlier one.
        range = null;
        if (page == null || page.textInfo == null || startWord == null || endWord == null) {
            return text.toString();
        }
        // The selection is wrapped in a temporary PageMark from the start word to the end word, so
        // PageView.covers decides what is selected by the same rule it uses for saved marks.
        PageMark selection = new PageMark();
        selection.setFileId(page.textInfo.fileId);
        selection.setContentId(startWord.contentId);
        selection.setOffset(startWord.offset);
        selection.setContentId2(endWord.contentId);
        selection.setOffset2(endWord.offset);
        TextLineInfo[] lines = page.textInfo.lineArr;
        for (int i = 0; i < lines.length; i++) {
            for (WordInfo word : lines[i].wordArr) {
                if (PageView.covers(selection, page.textInfo.fileId, word)) {
                    text.append(word.toWord());
                    range = range == null ? new int[]{i, i} : new int[]{range[0], i};
                }
            }
        }
        return text.toString();
    }

    /** The first and last line of the selection, as found by the last getSelectedText. */
    public int[] getSelectionRange() {
        // Returns an empty array, never null, when the last getSelectedText found nothing.
        return range == null ? new int[0] : range;
    }

    /**
     * The popup anchors are the top-left corner of the start word and the bottom-left corner of
     * the end word, and {0, 0} when either word is unset.
     */
    public int[] getTopLocation(PageInfo page) {
        return startWord == null ? new int[]{0, 0} : new int[]{startWord.x, startWord.y};
    }

    public int[] getBottomLocation(PageInfo page) {
        return endWord == null ? new int[]{0, 0} : new int[]{endWord.x, endWord.y + endWord.height};
    }

    public int[] getCenterLocation(PageInfo page) {
        int[] top = getTopLocation(page);
        int[] bottom = getBottomLocation(page);
        // Example: top (10, 100) and bottom (50, 160) give the midpoint (30, 130), rounding down
        // by integer division.
        return new int[]{(top[0] + bottom[0]) / 2, (top[1] + bottom[1]) / 2};
    }

    /** Opens a media file of the book with the app that shows its type. */
    public void openMediaFile(Context context, String path) {
        if (path == null) {
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                path.substring(path.lastIndexOf('.') + 1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime != null ? mime : "*/*");
        // NEW_TASK lets the call work from a non-activity context; the read grant lets the viewer
        // open the FileProvider URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Errors from startActivity, such as no app for the type, are not caught here and reach
        // the caller.
        context.startActivity(intent);
    }
}
