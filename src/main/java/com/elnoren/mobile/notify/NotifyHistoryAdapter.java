/*
 * Adapts a list of receiver-history entries for a list view. Each row is a plain TextView that is
 * built on first use and reused through convertView, and its text comes from getName. The adapter
 * keeps the list it was given, so later changes to that list appear once the view is told to
 * refresh.
 */
package com.elnoren.mobile.notify;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import java.util.List;
import org.json.JSONObject;

/**
 * Rows of the receiver history: the name of the group, department, person, class or chat group
 * sent to, or the names of several receivers sent to together.
 */
public class NotifyHistoryAdapter extends BaseAdapter {

    private final Context context;
    private final List<NotifyHistory> histories;

    public NotifyHistoryAdapter(Context context, List<NotifyHistory> histories) {
        this.context = context;
        this.histories = histories;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public NotifyHistory getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast is sound because with a single view type every recycled view is one of the
        // TextViews created below.
        TextView view = (TextView) convertView;
        if (view == null) {
            // 12 density-independent pixels, converted to pixels for padding on every side.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            view = new TextView(context);
            // setTextSize(float) uses scaled pixels, so 16 follows the user's font-size setting.
            view.setTextSize(16);
            view.setPadding(pad, pad, pad, pad);
        }
        view.setText(getName(getItem(position)));
        return view;
    }

    /** Type 6 joins its members' names with "、". */
    private static String getName(NotifyHistory history) {
        // A type-6 entry without a member list falls through to the JSON path below. Members are
        // named by this same method, so nested group entries are flattened into one joined line.
        if (history.getTargetType() == 6 && history.getListReceverGroup() != null) {
            StringBuilder sb = new StringBuilder();
            for (NotifyHistory item : history.getListReceverGroup()) {
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(getName(item));
            }
            return sb.toString();
        }
        try {
            // Any exception while parsing, including a null json string, gives an empty row text
            // instead of crashing the list.
            JSONObject json = new JSONObject(history.getJson());
            String name = json.optString("name");
            // "name" is preferred and "groupName" is the fallback. optString returns an empty
            // string for a missing key, so an entry with neither key shows blank.
            return TextUtils.isEmpty(name) ? json.optString("groupName") : name;
        } catch (Exception e) {
            return "";
        }
    }
}
