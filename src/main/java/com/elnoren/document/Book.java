package com.elnoren.document;

import java.io.Serializable;

/**
 * A book or document a web page offers to read: its id, type and where it comes from.
 */
public class Book implements Serializable {

    /** File extension for each book type; types 6 to 11 are office documents opened by other apps. */
    public static final String[] exts = {".pdz", ".pdg", ".epub", ".txt", ".pdf", ".pdzx",
            ".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx"};

    public String ssid;
    /**
     * -1 until the type is known. exts[bookType] is valid only for 0 to 11.
     */
    public int bookType = -1;
    /** A book:// address or the url of the file. */
    public String bookProtocol;
    public String pdzUrl;
    /** The reader's saved place: page type and number, the first page, the page count. */
    public int pageType;
    public int pageNo;
    public int startPage;
    /**
     * pageNum is the page count kept in the book table.
     */
    public int pageNum;
    /** Where the book was opened from (1: a book address, 2: extInfo), for the recent list. */
    public int fromType;
    public String extInfo;

    public int getBookType() {
        return bookType;
    }
}
