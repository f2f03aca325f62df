package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;

/**
 * Drop-down under the title of the received-notice list that filters it: all, notices, letters or
 * approvals. The current filter is shown checked.
 */
public class NoticeFilterPopup extends PopupWindow {

    private final View anchor;
    private final ListView listView;
    private FilterListener filterListener;

    public NoticeFilterPopup(Activity activity, View anchor) {
        this.anchor = anchor;
        listView = new ListView(activity);
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, new String[]{
                activity.getString(R.string.pcenter_notes_all), activity.getString(R.string.pcenter_contents_Notice),
                activity.getString(R.string.pcenter_letter), activity.getString(R.string.pcenter_notice_shenpi)}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (filterListener == null) {
                    return;
                }
                if (position == 0) {
                    filterListener.onAllSelected();
                } else if (position == 1) {
                    filterListener.onNoticeSelected();
                } else if (position == 2) {
                    filterListener.onLetterSelected();
                } else {
                    filterListener.onApprovalSelected();
                }
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (filterListener != null) {
                    filterListener.onDismiss();
                }
            }
        });
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Shows the choices under the anchor with the one at index (0 all ... 3 approvals) checked.
     */
    public void show(int index) {
        listView.setItemChecked(index, true);
        showAsDropDown(anchor);
    }

    public interface FilterListener {
        void onDismiss();

        void onApprovalSelected();

        void onLetterSelected();

        void onNoticeSelected();

        void onAllSelected();
    }
}
