package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.login.LoginManager;

/**
 * A department row: name and member count, a check box in select mode, chat and setting buttons,
 * and the edit/delete/top and invite/member action buttons the adapter wires up.
 */
public class DeptItemView extends LinearLayout {
    public View contentView;
    public TextView tvName;
    public TextView infoLabel;
    public CheckBox checkBox;
    public View chatButton;
    public View settingButton;
    public View chatUnreadView;
    public View groupUnreadView;
    public TextView editButton;
    public TextView deleteButton;
    public TextView topButton;
    public TextView inviteButton;
    public TextView memberButton;
    /** The signed-in user's id, to tell the departments they created. */
    public int userId;

    private ContactsDepartmentInfo departmentInfo;

    public DeptItemView(Context context) {
        super(context);
    }

    public DeptItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The setters below expect every one of these ids in the inflated layout.
        contentView = findViewById(R.id.dept_content);
        tvName = (TextView) findViewById(R.id.tv_name);
        infoLabel = (TextView) findViewById(R.id.tv_info);
        checkBox = (CheckBox) findViewById(R.id.cb_dept);
        chatButton = findViewById(R.id.btn_chat);
        settingButton = findViewById(R.id.btn_setting);
        chatUnreadView = findViewById(R.id.tv_chat_unread);
        groupUnreadView = findViewById(R.id.tv_group_unread);
        editButton = (TextView) findViewById(R.id.btn_edit);
        deleteButton = (TextView) findViewById(R.id.btn_delete);
        topButton = (TextView) findViewById(R.id.btn_top);
        inviteButton = (TextView) findViewById(R.id.btn_invite);
        memberButton = (TextView) findViewById(R.id.btn_member);
        // An empty or non-numeric id gives 0. A digits-only id beyond int range makes parseInt
        // throw.
        String uid = LoginManager.getInstance(getContext()).getCurrentUserId();
        userId = !TextUtils.isEmpty(uid) && TextUtils.isDigitsOnly(uid) ? Integer.parseInt(uid) : 0;
    }

    /** Shows the name, and the member count unless it is negative (an entry row, not a department). */
    public void setDepartmentInfo(ContactsDepartmentInfo info) {
        // info must not be null.
        this.departmentInfo = info;
        tvName.setText(info.getName());
        // A count of zero still shows as "(0)".
        if (info.getUsercount() >= 0) {
            infoLabel.setText("(" + info.getUsercount() + ")");
        } else {
            infoLabel.setText("");
        }
    }

    public ContactsDepartmentInfo getDepartmentInfo() {
        return departmentInfo;
    }

    /**
     * Same as setDisplayOptions.
     */
    public void setIndicatorVisible(boolean showInfo, boolean showChat, boolean showSetting) {
        setDisplayOptions(showInfo, showChat, showSetting);
    }

    public void setDisplayOptions(boolean showInfo, boolean showChat, boolean showSetting) {
        infoLabel.setVisibility(showInfo ? VISIBLE : GONE);
        chatButton.setVisibility(showChat ? VISIBLE : GONE);
        settingButton.setVisibility(showSetting ? VISIBLE : GONE);
    }

    public void setMenuVisible(boolean showEdit, boolean showDelete, boolean showTop) {
        editButton.setVisibility(showEdit ? VISIBLE : GONE);
        deleteButton.setVisibility(showDelete ? VISIBLE : GONE);
        topButton.setVisibility(showTop ? VISIBLE : GONE);
    }

    /** The invite, member and setting buttons; callers pass menu level 1 (the swipe menu). */
    public void setExtraMenuVisible(boolean showInvite, boolean showMember, boolean showSetting, int level) {
        inviteButton.setVisibility(showInvite ? VISIBLE : GONE);
        memberButton.setVisibility(showMember ? VISIBLE : GONE);
        settingButton.setVisibility(showSetting ? VISIBLE : GONE);
    }

    /** Select mode shows the check box; without it a tap on the content reaches the row (opens). */
    public void setSelect(boolean select) {
        checkBox.setVisibility(select ? VISIBLE : GONE);
        // In select mode the clickable content view takes the tap before the row sees it.
        contentView.setClickable(select);
    }

    /**
     * Same as setDeptChecked.
     */
    public void setChecked(boolean checked) {
        setDeptChecked(checked);
    }

    public void setDeptChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }
}
