/*
 * Draws a laid-out EPUB page's image, then underlines each word covered by a stored mark not
 * flagged for deletion, and while marking is on fills a translucent box over each word of the mark
 * being edited. The host supplies the page, mark list, edit mark and marking flag through setters;
 * onDraw reads them on each pass, and covers decides which of the layout's words belong to a mark
 * by comparing file, content id and offset.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.epub.util.ColorHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the pager: the page's bitmap, with the book's marks on it underlined in their colours
 * and the mark being made highlighted.
 */
public class PageView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private EpubPage epubPage;
    private List<PageMark> markList = new ArrayList<>();
    private PageMark editMark;
    private boolean marking;
    private int style;

    public PageView(Context context) {
        super(context);
    }

    public PageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EpubPage getEpubPage() {
        return epubPage;
    }

    public void setEpubPage(EpubPage epubPage) {
        this.epubPage = epubPage;
    }

    public List<PageMark> getMarkList() {
        return markList;
    }

    public void setMarkList(List<PageMark> markList) {
        // A null list becomes an empty one, so onDraw and addPageMark can iterate and add without
        // null checks.
        this.markList = markList == null ? new ArrayList<>() : markList;
    }

    public void addPageMark(PageMark mark) {
        // Adds to whatever list is held, which is the caller's own list when it came through
        // setMarkList.
        markList.add(mark);
    }

    public void setEditMark(PageMark editMark) {
        this.editMark = editMark;
    }

    public boolean isMarking() {
        return marking;
    }

    public void setMarking(boolean marking) {
        this.marking = marking;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /** A page takes touches once it is laid out. */
    public boolean isTouchable() {
        return epubPage != null && epubPage.getPageInfo() != null;
    }

    /** True when the word lies between the mark's start and end. */
    public static boolean covers(PageMark mark, int fileId, WordInfo word) {
        if (mark.getFileId() != fileId) {
            return false;
        }
        // Positions compare content id first, then offset, with both ends inclusive: for a mark
        // from content 3 offset 10 to content 5 offset 2, a word at content 4 offset 0 is covered
        // and one at content 3 offset 9 is not.
        boolean afterStart = word.contentId > mark.getContentId()
                || (word.contentId == mark.getContentId() && word.offset >= mark.getOffset());
        boolean beforeEnd = word.contentId < mark.getContentId2()
                || (word.contentId == mark.getContentId2() && word.offset <= mark.getOffset2());
        return afterStart && beforeEnd;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PageInfo info = epubPage == null ? null : epubPage.getPageInfo();
        // Nothing is drawn over the image until the page has text layout info to place marks by.
        if (info == null || info.textInfo == null) {
            return;
        }
        for (PageMark mark : markList) {
            // Marks whose operation is DELETE stay in the list but are not drawn.
            if (mark.getOperation() != PageMark.OPERATION.DELETE.ordinal()) {
                drawMark(canvas, info, mark, false);
            }
        }
        // The edit mark is drawn last so its fill lies over any underlines.
        if (marking && editMark != null) {
            drawMark(canvas, info, editMark, true);
        }
    }

    private void drawMark(Canvas canvas, PageInfo info, PageMark mark, boolean selecting) {
        int colorIndex = 0;
        try {
            // Missing field or unparsable JSON leaves index 0, and getColor also maps an
            // out-of-range index to the first colour.
            colorIndex = new JSONObject(mark.getMark()).getInt("colorIndex");
        } catch (Exception ignored) {
        }
        paint.setColor(selecting ? ColorHelper.getHighlight(colorIndex) : ColorHelper.getColor(colorIndex));
        paint.setStrokeWidth(3);
        for (TextLineInfo line : info.textInfo.lineArr) {
            for (WordInfo word : line.wordArr) {
                if (covers(mark, info.textInfo.fileId, word)) {
                    if (selecting) {
                        canvas.drawRect(word.x, word.y, word.x + word.width, word.y + word.height, paint);
                    } else {
                        // The underline sits 4 pixels above the word's bottom edge: a word at y
                        // 100 with height 30 gets a line at y 126.
                        float y = word.y + word.height - 4;
                        canvas.drawLine(word.x, y, word.x + word.width, y, paint);
                    }
                }
            }
        }
    }
}
