package com.elnoren.reader.bookreader;

import android.view.View;

import com.elnoren.reader.document.PageInfo;

/**
 * The book reader screen as its tool bars, popups and page engine call it.
 */
public interface ReaderListener {
    void back();

    void updateToolsBar(int showOrHide, int type);

    /**
     * EpubBookZoom reaches this by casting the activity, so the reader activity must implement
     * this interface.
     */
    BookReaderInfo getBookReaderInfo();

    void goToPage(PageInfo pgInfo);

    void onClickButton(EnumReaderButton button, View view, int value);

    void onLoadStatusChanged();

    void onPageChanged(PageInfo pageInfo);

    void showHintMessage(String msgHint);

    boolean isLoadingPage(boolean showHintMessage);

    void loadingPageSuccess(BookPage bpInfo);
}
