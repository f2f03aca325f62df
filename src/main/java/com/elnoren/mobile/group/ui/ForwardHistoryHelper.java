package com.elnoren.mobile.group.ui;

import android.content.Context;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.note.dao.ForwardHistoryDao;

import java.util.List;

/**
 * Reads the recent forward targets of one type (1 group, 2 notebook) from the forward history.
 */
public class ForwardHistoryHelper {

    public List<ForwardHistory> getHistories(Context context, int targetType, int limit) {
        return new ForwardHistoryDao().getHistories(context, new int[]{targetType}, limit);
    }
}
