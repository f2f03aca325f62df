/*
 * Shows a number-entry dialog whose hint gives the book's page range and, on OK, hands the typed
 * page to the reader. The host activity must implement ReaderListener, because both the hint and
 * the jump go through it.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.ReaderListener;
import com.elnoren.reader.document.PageInfo;

/**
 * Asks for a page number and goes there (the reader keeps it within the book).
 */
public class GotoPageDlg {
    private final Activity activity;

    public GotoPageDlg(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        final ReaderListener listener = (ReaderListener) activity;
        BookReaderInfo info = listener.getBookReaderInfo();
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The hint is built once, when the dialog opens: start page 1 and 240 pages give "1-240".
        input.setHint(info.startPage + "-" + info.pageCount);
        new AlertDialog.Builder(activity)
                .setTitle("跳转到页")
                .setView(input)
                .setPositiveButton("确定", (d, w) -> {
                    String text = input.getText().toString().trim();
                    // Allowing at most nine digits keeps parseInt within int range, since
                    // 999999999 is below Integer.MAX_VALUE. Empty or non-digit text shows a hint
                    // message instead, and no jump is made.
                    if (!text.matches("\\d{1,9}")) {
                        listener.showHintMessage("请输入页码");
                        return;
                    }
                    listener.goToPage(new PageInfo(6, Integer.parseInt(text)));
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
