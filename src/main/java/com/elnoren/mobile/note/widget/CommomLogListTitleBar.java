/*
 * Title bar that inflates its layout into itself and uses the friend radio button as a picker for
 * a list of CommonLog entries. Tapping that button opens a LogChoiceDialog over the current list,
 * and choosing a different log goes through setSelCommonLog, which stores it, puts its name on the
 * button and tells the OnLogSelectListener. The button's arrow points up while the dialog is open
 * and down once it is dismissed, and white arrow ids are swapped for blue ones before use.
 * setSelCommonLog must have been given a log before the button is tapped, as the dialog reads the
 * selected log's mark.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.CommonLog;
import com.gartetor.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CommomLogListTitleBar extends LinearLayout implements
        View.OnClickListener {
    public TextView titleText;
    public RadioGroup radioGroup;
    public RadioButton friendButton;
    public RadioButton groupsButton;
    public RadioButton myButton;
    public TextView allSelectButton;
    /**
     * Last arrow id applied, already mapped to blue; 0 means no arrow, and setFriendBtnText
     * reapplies it after changing the text.
     */
    protected int friendDrawableId = 0;
    LogChoiceDialog logDialog;
    private List<CommonLog> commonLogs;
    private CommonLog selCommonLog;
    private OnLogSelectListener noteGroupListener;
    private View titleBarContainer;


    public interface OnLogSelectListener {

        public void onLogSelected(CommonLog group);

    }

    public CommomLogListTitleBar(Context context) {
        super(context);
        initViews();
    }

    public CommomLogListTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View v = getLayoutView();
        titleText = ViewUtils.findView(v, R.id.tvTitle);
        allSelectButton = ViewUtils.findView(v, R.id.btnAllSel);
        radioGroup = ViewUtils.findView(v, R.id.rgContainer);
        friendButton = ViewUtils.findView(v, R.id.rbtnFriend);
        groupsButton = ViewUtils.findView(v, R.id.rbtnGroups);
        myButton = ViewUtils.findView(v, R.id.rbtnMy);
        titleBarContainer = v.findViewById(R.id.container);
        friendButton.setOnClickListener(this);
        groupsButton.setOnClickListener(this);
        myButton.setOnClickListener(this);
        allSelectButton.setOnClickListener(this);
        initLogList();
    }

    protected View getLayoutView() {
        // Passing this as root attaches the layout to this bar and returns the bar itself, so the
        // lookups in initViews search this view.
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        return layoutInflater.inflate(R.layout.view_dynamic_list_title_bar,
                this);
    }

    public void resetTitle() {
        // Hides the title, checks the friend button and gives it a down arrow, which
        // setFriendBtnDrawable turns blue.
        titleText.setVisibility(View.GONE);
        radioGroup.check(R.id.rbtnFriend);
        setFriendBtnDrawable(R.drawable.white_ic_down);
    }

    public void setTitleBackgroundColor(int color) {
        // Takes a resource id, not a color value, since setBackgroundResource needs one.
        titleBarContainer.setBackgroundResource(color);
    }

    private void setFriendBtnText(String text) {
        friendButton.setText(text);
        setFriendBtnDrawable(friendDrawableId);
    }

    // white arrows are always shown as their blue counterparts
    protected void setFriendBtnDrawable(int resId) {
        if (R.drawable.white_ic_down == resId) {
            resId = R.drawable.blue_ic_down;
        } else if (R.drawable.white_ic_up == resId) {
            resId = R.drawable.blue_ic_up;
        }
        friendDrawableId = resId;
        friendButton
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        // Puts 20 pixels between the button text and the arrow.
        friendButton.setCompoundDrawablePadding(20);
    }

    protected void initLogList() {
        commonLogs = new ArrayList<>();
    }

    public void setGroupList(List<CommonLog> lst) {
        // Replaces the list contents in place and shows the first log's name. The list must hold
        // at least one log, or get(0) throws, and selCommonLog is left unchanged.
        commonLogs.clear();
        commonLogs.addAll(lst);
        setFriendBtnText(commonLogs.get(0).getName());
    }

    public void showLogDialog() {
        // A new dialog is made on each call, and its list is the bar's own commonLogs.
        logDialog = new LogChoiceDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        logDialog.setLogList(commonLogs);
        logDialog.setSelectedMark(selCommonLog.getMark());
        logDialog.setOnLogChosenListener(new LogChoiceDialog.OnLogChosenListener() {
            @Override
            public void onLogChosen(CommonLog group) {
                // Choosing the current log again changes nothing here, though the dismiss listener
                // still resets the arrow.
                if (selCommonLog.equals(group)) {
                    return;
                }
                setSelCommonLog(group);
            }
        });
        logDialog.setCanceledOnTouchOutside(true);
        logDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                setFriendBtnDrawable(R.drawable.white_ic_down);
            }
        });
        // Up arrow while the dialog is open, restored to down in onDismiss.
        setFriendBtnDrawable(R.drawable.white_ic_up);
        logDialog.show();
    }

    protected void showPopup(PopupWindow popupWindow) {
        showPopupAt(popupWindow, friendButton);
    }

    protected void showPopupAt(PopupWindow popupWindow, View anchor) {
        // Drops the popup below the anchor, shifted 25 dp to the left.
        popupWindow.showAsDropDown(anchor, -ScreenUtil.dp2px(getContext(), 25.0f), 0);
    }

    public CommonLog getSelCommonLog() {
        return selCommonLog;
    }

    public void setSelCommonLog(CommonLog selCommonLog) {
        if (null == selCommonLog) {
            return;
        }
        // Both branches end with blue_ic_down, since the white id is mapped to blue, and the arrow
        // is reset even when the same log is passed again.
        if (friendButton.isChecked()) {
            setFriendBtnDrawable(R.drawable.white_ic_down);
        } else {
            setFriendBtnDrawable(R.drawable.blue_ic_down);
        }
        // An equal log is not stored again and does not notify the listener; a new one updates the
        // button text and then notifies the listener, if one is set.
        if (selCommonLog.equals(this.selCommonLog)) {
            return;
        }
        this.selCommonLog = selCommonLog;
        setFriendBtnText(this.selCommonLog.getName());
        if (null != noteGroupListener) {
            noteGroupListener.onLogSelected(this.selCommonLog);
        }
    }

    public void setNoteGroupListener(OnLogSelectListener noteGroupListener) {
        this.noteGroupListener = noteGroupListener;
    }

    @Override
    public void onClick(View v) {
        // Only the friend button acts here; the other buttons are registered in initViews, but
        // their taps do nothing in this class.
        if (v == friendButton) {
            showLogDialog();
        }
    }

}
