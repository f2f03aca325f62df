/*
 * Binds each NoticeInfo to a recycled item_notice_list row whose front covers the swipe buttons.
 * The look of the row depends on send_sign (sent or received), status (1 means recalled) and top.
 * Every view property is set on each bind, so a recycled row keeps nothing from the notice it
 * showed before. The front forwards its taps to the AdapterView's item click. The three buttons
 * call the NoticeActionListener given by setNoticeActionListener with the notice bound to that
 * row.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.gartetor.util.StringUtils2;

import java.util.List;

/**
 * Rows of a notice list: who (the receivers of a sent notice, else the sender), when, the title and
 * the state. A swipe uncovers recall, top/untop and delete, handed to the NoticeActionListener.
 */
public class NoticeAdapter extends BaseAdapter {

    private final Context context;
    private final List<NoticeInfo> notices;
    private NoticeActionListener noticeActionListener;

    public NoticeAdapter(Context context, List<NoticeInfo> notices) {
        this.context = context;
        this.notices = notices;
    }

    public void setNoticeActionListener(NoticeActionListener noticeActionListener) {
        this.noticeActionListener = noticeActionListener;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public NoticeInfo getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands in as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is rebound below; setOnClickListener replaces each listener rather than
        // adding another.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_notice_list, parent, false);
        }
        final NoticeInfo notice = getItem(position);
        // The front takes the taps itself, so they don't reach the buttons lying behind it, and
        // hands them on as a tap on the row.
        final View row = view;
        // The parent is cast to AdapterView, so the adapter must sit in a ListView or another
        // AdapterView.
        final AdapterView<?> listView = (AdapterView<?>) parent;
        view.findViewById(R.id.row_front).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is asked for at tap time, so it is the list's own position, which
                // counts any header views, as performItemClick expects.
                listView.performItemClick(row, listView.getPositionForView(row), getItemId(position));
            }
        });
        // send_sign 1 marks a notice the user sent.
        boolean sent = notice.getSend_sign() == 1;
        TextView namesView = (TextView) view.findViewById(R.id.tv_names);
        namesView.setText(sent ? notice.getToNameStr() : notice.getCreaterName());
        // An unread received notice shows its sender in bold.
        namesView.getPaint().setFakeBoldText(!sent && notice.getIsread() == 0);
        ((TextView) view.findViewById(R.id.tv_time)).setText(DateUtils.getRelativeTimeSpanString(notice.getInsertTime()));
        ((TextView) view.findViewById(R.id.tv_title)).setText(StringUtils2.isEmpty(notice.getTitle()) ? notice.getContent() : notice.getTitle());
        TextView stateView = (TextView) view.findViewById(R.id.tv_state);
        // Status 1 (recalled) takes precedence. A sent notice shows read out of total through
        // notice_read_count, for example 3 and 10. A received notice shows the top label only when
        // top is 1, and empty text otherwise so a recycled row loses an old label.
        if (notice.getStatus() == 1) {
            stateView.setText(R.string.notice_recalled);
        } else if (sent) {
            stateView.setText(context.getString(R.string.notice_read_count, notice.getCount_read(), notice.getCount_all()));
        } else {
            stateView.setText(notice.getTop() == 1 ? context.getString(R.string.notice_top) : "");
        }

        View recallButton = view.findViewById(R.id.btn_recall);
        // Recall is offered only for the user's own notice that is not yet recalled; visibility is
        // set both ways on each bind.
        recallButton.setVisibility(sent && notice.getStatus() != 1 ? View.VISIBLE : View.GONE);
        recallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeActionListener.showRecallDialog(notice);
            }
        });
        TextView topButton = (TextView) view.findViewById(R.id.btn_top);
        // The label names the action the tap will take: a topped notice (top 1) shows untop and
        // its tap calls closeNotice, and any other shows top and calls setNoticeTop.
        topButton.setText(notice.getTop() == 1 ? R.string.notice_untop : R.string.notice_top);
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is made on the notice's top value at tap time, not at bind time.
                if (notice.getTop() == 1) {
                    noticeActionListener.closeNotice(notice);
                } else {
                    noticeActionListener.setNoticeTop(notice);
                }
            }
        });
        view.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete is offered for every notice, sent or received, recalled or not.
                noticeActionListener.showDeleteDialog(notice);
            }
        });
        return view;
    }

    /**
     * The swipe buttons of a row.
     */
    public interface NoticeActionListener {
        void showRecallDialog(NoticeInfo notice);

        void setNoticeTop(NoticeInfo notice);

        /**
         * Takes the notice off the top of the list.
         */
        void closeNotice(NoticeInfo notice);

        void showDeleteDialog(NoticeInfo notice);
    }
}
