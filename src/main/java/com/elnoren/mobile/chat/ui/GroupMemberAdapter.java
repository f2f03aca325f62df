/*
 * Each GroupMember[] in the shared rows list becomes a horizontal row of equal-width text cells,
 * built anew on every getView with convertView unused. Taps go to the MemberActionListener the
 * host sets; with none set, taps do nothing. editMode is set by the host and applies to rows drawn
 * afterwards.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMember;

import java.util.List;

/**
 * The member grid of the chat info page, one row of four cells per item. A member's cell asks to
 * add them as a friend, or in edit mode to remove them; the cell with no member adds people; a
 * long press turns edit mode on or off.
 */
public class GroupMemberAdapter extends BaseAdapter {

    /**
     * onAvatarClick is not called from this adapter.
     */
    public interface MemberActionListener {
        void onAvatarClick();

        void toggleEditMode();

        void removeMember(String uid, int memberType, int position);

        void openContactPicker();

        void requestAddFriend(String uid);
    }

    private final Context context;
    /**
     * The host fills this list; the adapter only reads it.
     */
    private final List<GroupMember[]> rows;
    private MemberActionListener listener;
    private boolean editMode;

    public GroupMemberAdapter(Context context, List<GroupMember[]> rows) {
        this.context = context;
        this.rows = rows;
    }

    public void setMemberActionListener(MemberActionListener listener) {
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public GroupMember[] getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        GroupMember[] cells = getItem(position);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setMinHeight((int) (64 * context.getResources().getDisplayMetrics().density));
            // Null slots, such as the end of the last row, stay blank with no listeners.
            if (cells[i] != null) {
                // Flat member index, e.g. row 2, slot 3 of four gives 11.
                bindCell(cell, cells[i], position * cells.length + i);
            }
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    private void bindCell(TextView cell, final GroupMember member, final int index) {
        final String uid = member.getUid();
        // A member with an empty uid is the add cell.
        if (TextUtils.isEmpty(uid)) {
            cell.setText("+");
        } else {
            String name = !TextUtils.isEmpty(member.getName()) ? member.getName() : uid;
            // A member whose manager value is 5 never gets the remove label or the remove action.
            boolean removable = editMode && member.getManager() != 5;
            cell.setText(removable ? context.getString(R.string.group_member_remove, name) : name);
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(uid)) {
                    listener.openContactPicker();
                } else if (editMode) {
                    if (member.getManager() != 5) {
                        listener.removeMember(uid, member.getManager(), index);
                    }
                } else if (!uid.equals(ApiUrls.getUid(context))) {
                    listener.requestAddFriend(uid);
                }
            }
        });
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.toggleEditMode();
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
    }
}
