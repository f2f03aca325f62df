/*
 * Builds each row in code on first use, as a vertical LinearLayout of header, title and content
 * TextViews. It keeps these three views in a ViewHolder on the row's tag, so a recycled row is
 * only rebound. The list is held as the caller passed it, and a null list counts as empty.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.elnoren.mobile.notify.NoticeInfo;
import java.util.List;

/**
 * The quoted notices under the composer when replying: the notice itself and its earlier replies,
 * each as sender, time, title and text.
 */
public class NoticeListAdapter extends BaseAdapter {

    private final List<NoticeInfo> notices;
    private final Context context;

    public NoticeListAdapter(List<NoticeInfo> notices, Context context) {
        this.notices = notices;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, so getItem and getView are not called for it.
        return notices == null ? 0 : notices.size();
    }

    @Override
    public NoticeInfo getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // 12 dp in px for this screen, for example 36 px at density 3; the top and bottom
            // padding take half of it, 18 px.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(pad, pad / 2, pad, pad / 2);
            holder = new ViewHolder();
            holder.header = new TextView(context);
            holder.header.setTextColor(Color.parseColor("#999999"));
            holder.title = new TextView(context);
            holder.content = new TextView(context);
            holder.content.setTextColor(Color.parseColor("#666666"));
            layout.addView(holder.header);
            layout.addView(holder.title);
            layout.addView(holder.content);
            // The holder rides on the row, so a recycled convertView finds its TextViews without
            // new lookups.
            layout.setTag(holder);
            convertView = layout;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NoticeInfo notice = getItem(position);
        // A null sender name becomes empty so that the concatenation below does not print "null".
        String name = notice.getCreaterName() == null ? "" : notice.getCreaterName();
        holder.header.setText(name + "  " + DateFormat.format("yyyy-MM-dd HH:mm", notice.getInsertTime()));
        holder.title.setText(notice.getTitle());
        // Hidden when the title is null or empty and shown again otherwise, because a recycled row
        // may have hidden it.
        holder.title.setVisibility(TextUtils.isEmpty(notice.getTitle()) ? View.GONE : View.VISIBLE);
        holder.content.setText(notice.getContent());
        return convertView;
    }

    private static class ViewHolder {
        TextView header;
        TextView title;
        TextView content;
    }
}
