/*
 * Loads recent forward-history entries and fills in each entry's target object from its stored
 * JSON. A target type of 1 becomes a Group and a type of 2 becomes a NoteBook, and targets that
 * are already set are kept.
 */
package com.elnoren.mobile.note.util;

import android.content.Context;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.ForwardHistoryDao;
import com.gartetor.common.JsonParser;

import java.util.List;

public class ForwardHistoryUtil {

    public static List<ForwardHistory> listRecentForwards(Context context) {
        // The values {2} and 8 are passed to the DAO as given. A null result from the DAO is
        // returned as null.
        List<ForwardHistory> list = new ForwardHistoryDao().getHistories(context, new int[]{2}, 8);
        if (list != null) {
            for (ForwardHistory item : list) {
                fillTarget(item);
            }
        }
        return list;
    }

    private static void fillTarget(ForwardHistory item) {
        // Entries with any other target type are returned unchanged.
        int type = item.getTargetType();
        if (type == 1) {
            if (item.getGroup() == null) {
                Group group = JsonParser.getInstance().fromJson(item.getJson(), Group.class);
                item.setGroup(group);
            }
        } else if (type == 2) {
            if (item.getNoteBook() == null) {
                NoteBook noteBook = JsonParser.getInstance().fromJson(item.getJson(), NoteBook.class);
                item.setNoteBook(noteBook);
            }
        }
    }
}
