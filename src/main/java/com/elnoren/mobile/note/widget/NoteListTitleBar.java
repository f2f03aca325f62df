package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteGroup;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Title bar of a note list whose title opens a drop-down menu of NoteGroups (feed types and
 * friend groups). Choosing one shows its name as the title and tells the NoteGroupListener.
 */
public class NoteListTitleBar extends LinearLayout {
    public TextView titleView;
    /** The menu; visible means open. It starts open until the list restores its selection. */
    public LinearLayout groupMenuView;
    private List<NoteGroup> noteGroups = new ArrayList<NoteGroup>();
    /**
     * Type 0 with an empty id and name until something is selected.
     */
    private NoteGroup selNoteGroup = new NoteGroup(0, "", "");
    private NoteGroupListener noteGroupListener;

    public NoteListTitleBar(Context context) {
        super(context);
        initView(context);
    }

    public NoteListTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setCompoundDrawablePadding(ScreenUtil.dp2px(context, 4.0F));
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupMenuView.getVisibility() == View.VISIBLE) {
                    hideGroupMenu();
                } else {
                    showGroupMenu();
                }
            }
        });
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 44.0F)));
        groupMenuView = new LinearLayout(context);
        groupMenuView.setOrientation(VERTICAL);
        groupMenuView.setBackgroundResource(R.color.white);
        addView(groupMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Fills the menu with groups, in order. */
    protected void setNoteGroups(List<NoteGroup> groups) {
        // Kept as passed; setType and selectNoteGroup search it.
        noteGroups = groups;
        groupMenuView.removeAllViews();
        int padding = ScreenUtil.dp2px(getContext(), 12.0F);
        for (final NoteGroup group : groups) {
            TextView item = new TextView(getContext());
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setTextSize(15);
            item.setText(group.getName());
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes before the listener hears of the change.
                    hideGroupMenu();
                    selectNoteGroup(group.getId(), group.getGroupId(), group.getName());
                }
            });
            groupMenuView.addView(item);
        }
    }

    public void setNoteGroupListener(NoteGroupListener noteGroupListener) {
        this.noteGroupListener = noteGroupListener;
    }

    public void showGroupMenu() {
        groupMenuView.setVisibility(View.VISIBLE);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
    }

    public void hideGroupMenu() {
        groupMenuView.setVisibility(View.GONE);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
    }

    public NoteGroup getSelNoteGroup() {
        return selNoteGroup;
    }

    /**
     * Selects the menu entry of type (a bare group of that type if there is none) without telling
     * the listener; 0 clears the selection.
     */
    public void setType(int type) {
        // The fallback has an empty name, so a type with no menu entry blanks the title.
        selNoteGroup = new NoteGroup(type, "", "");
        for (NoteGroup group : noteGroups) {
            // Matches on type only, so for type 3 the first friend group in the menu is taken.
            if (group.getId() == type) {
                selNoteGroup = group;
                break;
            }
        }
        titleView.setText(selNoteGroup.getName());
    }

    /**
     * Selects the group of type and groupId and tells the listener. An empty name takes the menu
     * entry's.
     */
    public void selectNoteGroup(int type, String groupId, String name) {
        // Only fills in an empty name, from an entry that matches both type and group id. Once a
        // name is set, later matches are ignored, so the first match wins.
        for (NoteGroup group : noteGroups) {
            if (StringUtils2.isEmpty(name) && group.getId() == type
                    && StringUtils2.isEqual(group.getGroupId(), groupId)) {
                name = group.getName();
            }
        }
        // A new NoteGroup is always built, so the listener never receives the menu's own object.
        // The name stays empty if nothing matched.
        selNoteGroup = new NoteGroup(type, groupId, name);
        titleView.setText(name);
        if (noteGroupListener != null) {
            noteGroupListener.onNoteGroupChanged(selNoteGroup);
        }
    }

    /** Sets the bar's background to a drawable or colour resource. */
    public void setTitleBackgroundColor(int resId) {
        titleView.setBackgroundResource(resId);
    }

    public interface NoteGroupListener {
        void onNoteGroupChanged(NoteGroup newCatalog);
    }
}
