/*
 * Builds a popup menu in code with two fixed entries, which call onMoveFolder and onShareToGroup,
 * followed by one entry per record read from ForwardHistoryDao. Each record's JSON is parsed into
 * a Group (target type 1) or a NoteBook (any other type) and attached to the record, so
 * onHistorySelected receives it already parsed. historyViews and historyCids are filled in step,
 * index for index. After createPopup has run, setSelectedCid can use them to colour the entry of
 * the current notebook.
 */
package com.elnoren.mobile.note.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.ForwardHistoryDao;
import com.gartetor.common.JsonParser;
import java.util.ArrayList;
import java.util.List;

/**
 * The folder menu under the editor's title: "move to folder", "share to group" and the recent
 * targets (groups and notebooks) from ForwardHistoryDao; the note's current folder is marked.
 */
public class NoteFolderPopup {

    /**
     * Passed to the DAO as the limit on the number of history records.
     */
    private static final int HISTORY_LIMIT = 5;

    private OnFolderActionListener listener;
    private final List<TextView> historyViews = new ArrayList<>();
    /**
     * Holds the cid of the notebook behind the view at the same index in historyViews. Group
     * entries store null here, so a group entry is never marked.
     */
    private final List<String> historyCids = new ArrayList<>();

    public interface OnFolderActionListener {
        void onMoveFolder();

        void onShareToGroup();

        void onHistorySelected(ForwardHistory history);
    }

    public void setListener(OnFolderActionListener listener) {
        this.listener = listener;
    }

    public PopupWindow createPopup(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(createItem(activity, activity.getString(R.string.note_move_folder), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoveFolder();
                }
            }
        }));
        layout.addView(createItem(activity, activity.getString(R.string.note_share_to_group), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareToGroup();
                }
            }
        }));
        // Passes target types 1 and 2 and HISTORY_LIMIT to the DAO.
        List<ForwardHistory> histories = new ForwardHistoryDao().getHistories(activity, new int[]{1, 2}, HISTORY_LIMIT);
        for (final ForwardHistory history : histories) {
            String name;
            String cid = null;
            if (history.getTargetType() == 1) {
                Group group = JsonParser.getInstance().fromJson(history.getJson(), Group.class);
                history.setGroup(group);
                name = group == null ? null : group.getName();
            } else {
                NoteBook book = JsonParser.getInstance().fromJson(history.getJson(), NoteBook.class);
                history.setNoteBook(book);
                name = book == null ? null : book.getName();
                cid = book == null ? null : book.getCid();
            }
            // When the parsed object or its name is null, the record gets no entry. In that case
            // neither a view nor a cid is added, which keeps the two lists aligned.
            if (name == null) {
                continue;
            }
            TextView item = createItem(activity, name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHistorySelected(history);
                    }
                }
            });
            historyViews.add(item);
            historyCids.add(cid);
            layout.addView(item);
        }
        // The popup is focusable and has a transparent background drawable with outside touch
        // enabled, so a tap outside it or the back key closes it.
        PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        return popup;
    }

    /**
     * Marks the recent notebook with this cid ("-1" for the root) as the current folder.
     */
    public void setSelectedCid(String cid) {
        for (int i = 0; i < historyViews.size(); i++) {
            // Example: with entries whose cids are null and "7", the cid "7" marks only the second
            // entry. A null cid unmarks every entry.
            historyViews.get(i).setSelected(cid != null && cid.equals(historyCids.get(i)));
            historyViews.get(i).setTextColor(historyViews.get(i).isSelected() ? 0xFF0099FF : Color.BLACK);
        }
    }

    private TextView createItem(Activity activity, String text, View.OnClickListener clickListener) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setTextColor(Color.BLACK);
        // Converts 14 dp to pixels for the padding. At density 3.0 this gives 42 px on each side.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(clickListener);
        return item;
    }
}
