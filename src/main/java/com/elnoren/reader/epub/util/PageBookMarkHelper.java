/*
 * Matches a rendered EPUB page against saved bookmarks and builds a short text preview of the
 * page. findMark prefers word-level matching: when the page has laid-out text, it compares each
 * bookmark's content id and offset with every word on the page, and its file id with the page's
 * own bookmark. Without text info it falls back to comparing the page's single bookmark position
 * directly. Both methods only read the page info and return a new object or string, so the only
 * shared state is the lazily created singleton.
 */
package com.elnoren.reader.epub.util;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.PageTextInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.util.CollectionUtils;

import java.util.List;

public class PageBookMarkHelper {

    /**
     * Created on the first getInstance call; the helper has no other fields, so one instance
     * serves every caller.
     */
    private static PageBookMarkHelper instance;

    /**
     * Cap on how many words getPageText joins into the preview.
     */
    private static final int MAX_WORD_COUNT = 30;

    public static PageBookMarkHelper getInstance() {
        if (instance == null) {
            instance = new PageBookMarkHelper();
        }
        return instance;
    }

    /**
     * Returns a new BookMarks copy of the matching bookmark, or null when the page or its info is
     * null, the list is empty, nothing matches, or the page has text info with no lines.
     */
    public BookMarks findMark(EpubPage epubPage, List<BookMarks> books) {
        BookMarks book = null;

        if (epubPage == null || epubPage.getPageInfo() == null) {
            return null;
        }

        if (CollectionUtils.isEmpty(books)) {
            return book;
        }


        // The branch depends on whether textInfo exists; a non-null textInfo whose lineArr is null
        // or empty enters neither branch and yields null.
        PageTextInfo pageTextInfo = epubPage.getPageInfo().textInfo;
        if (pageTextInfo != null) {
            if (pageTextInfo.lineArr != null && pageTextInfo.lineArr.length > 0) {
                boolean found;
                TextLineInfo[] lineInfos = pageTextInfo.lineArr;
                // 遍历全部书签，以最后一个匹配到的为准
                for (int i = 0; i < books.size(); i++) {
                    BookMarks bookMarks = books.get(i);
                    for (int j = 0; j < lineInfos.length; j++) {
                        WordInfo[] wordInfos = lineInfos[j].wordArr;
                        for (int k = 0; k < wordInfos.length; k++) {
                            WordInfo wordInfo = wordInfos[k];

                            // 判断是否是被标记过的文字
                            found = bookMarks.getContentId() == wordInfo.contentId &&
                                    bookMarks.getOffset() == wordInfo.offset;

                            // 判断是否在当前文章中被标记过
                            if (bookMarks.getFileId() == epubPage.getPageInfo().bookmark.fileId && found) {
                                // The copy takes offset and content id from the matched word and
                                // file id from the page bookmark, which equal the bookmark's own
                                // values since they just matched. The break only leaves the word
                                // loop, so the remaining lines and later bookmarks are still
                                // scanned and a later match overwrites this one.
                                book = new BookMarks();
                                book.setOffset(wordInfo.offset);
                                book.setContentId(wordInfo.contentId);
                                book.setFileId(epubPage.getPageInfo().bookmark.fileId);
                                book.setOperation(bookMarks.getOperation());
                                book.setUuid(bookMarks.getUuid());
                                book.setBookId(bookMarks.getBookId());
                                book.setUserId(bookMarks.getUserId());
                                book.setContent(bookMarks.getContent());
                                book.setVersion(bookMarks.getVersion());
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            if (!CollectionUtils.isEmpty(books)) {
                // Without per-word text, a bookmark matches only if its offset, content id and
                // file id all equal the page bookmark's; the first match returns at once, unlike
                // the word branch.
                Bookmark bookmark = epubPage.getPageInfo().bookmark;
                for (int i = 0; i < books.size(); i++) {
                    BookMarks bookMarks = books.get(i);
                    if (bookMarks.getOffset() == bookmark.offset &&
                            bookMarks.getContentId() == bookmark.contentId &&
                            bookMarks.getFileId() == bookmark.fileId) {
                        book = new BookMarks();
                        book.setFileId(bookMarks.getFileId());
                        book.setContentId(bookMarks.getContentId());
                        book.setOffset(bookMarks.getOffset());
                        book.setOperation(bookMarks.getOperation());
                        book.setUuid(bookMarks.getUuid());
                        book.setBookId(bookMarks.getBookId());
                        book.setUserId(bookMarks.getUserId());
                        book.setContent(bookMarks.getContent());
                        book.setVersion(bookMarks.getVersion());
                        return book;
                    }
                }
            }
        }

        return book;
    }


    /**
     * Joins the page's words in reading order, line by line, using each word's toWord; returns an
     * empty string when the page, its info, text info or lines are missing.
     */
    public String getPageText(EpubPage epubPage) {
        StringBuilder builder = new StringBuilder();
        if (epubPage != null && epubPage.getPageInfo() != null) {
            PageTextInfo pageText = epubPage.getPageInfo().textInfo;
            if (pageText != null) {
                if (pageText.lineArr != null && pageText.lineArr.length > 0) {
                    // Starting at 1 with a <= test appends words 1 through 30, so at most
                    // MAX_WORD_COUNT words; the loops keep running past the cap but append
                    // nothing.
                    int wordCount = 1;
                    TextLineInfo[] textLineInfos = pageText.lineArr;
                    for (int i = 0; i < textLineInfos.length; i++) {
                        WordInfo[] wordInfos = textLineInfos[i].wordArr;
                        for (int j = 0; j < wordInfos.length; j++) {
                            if (wordCount <= MAX_WORD_COUNT) {
                                builder.append(wordInfos[j].toWord());
                                wordCount++;
                            }
                        }
                    }
                }
            }
        }
        return builder.toString();
    }
}
