/*
 * Full-screen, bottom-anchored dialog for creating one schedule entry. The user types a title, can
 * pick a date and reminder in ScheduleDateDialog, one of three priorities, and a label from the
 * account's list; that list can also be added to or trimmed by swiping. Every choice is written
 * straight into the shared draft field schedule. OK saves the draft through ScheduleDao2, notifies
 * ScheduleSavedListener, resets the form with a new draft and dismisses. The priority and label
 * panels are mutually exclusive, and the close area folds an open panel before it closes the
 * dialog.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginManager;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.ToastUtils2;
import com.gartetor.util.StringUtils2;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

public class ScheduleEditDialog extends Dialog implements View.OnClickListener, View.OnLongClickListener {
    public Context context;
    public Activity activity;
    public EditText titleInput;
    public TextView okButton;
    public RelativeLayout priorityHighLayout;
    public RelativeLayout priorityMidLayout;
    public RelativeLayout priorityNoLayout;
    public RelativeLayout labelZone;
    /**
     * Draft being edited. The pickers and listeners write into this field, and resetForm replaces
     * it after a save, so inner listeners go through the field rather than keeping the object.
     */
    public ScheduleInfo schedule = new ScheduleInfo();
    public ScheduleSavedListener saveListener;
    public LinearLayout priorityZone;
    public CheckBox highCheckBox;
    public CheckBox midCheckBox;

    public CheckBox noCheckBox;
    public ImageView calendarIcon;
    public ImageView priorityIcon;
    public ImageView labIcon;
    public SwipeMenuRecyclerView labelListView;
    public ScheduleLabelAdapter labelAdapter;
    public EditText labelInput;
    public Button addLabelButton;
    /**
     * The same list instance is given to labelAdapter, so every add or remove here must be
     * followed by an adapter notify call to keep the list view in step.
     */
    public List<ScheduleLabelInfo> labels;
    public TextView labelTip;
    public ImageView deleteLabelIcon;
    public String accountId;

    public ScheduleEditDialog(Activity context) {
        this(context, R.style.schedule_calendar_happen_time_dialog_style);
    }

    public ScheduleEditDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.activity = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_schedule_edit_pop, null);
        // Requested before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);

        // Must be set before bindViews, because setupLabelList inside it loads labels for this
        // account.
        accountId = LoginManager.getInstance(this.context).getCurrentUserId();
        bindViews(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window sizing is applied here, when the dialog is first created for showing, rather than
        // in the constructor.
        configureWindow();
    }

    /**
     * Stretches the dialog to fill the screen, pinned to the bottom; a tap outside the window
     * cancels it.
     */
    public void configureWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);
    }

    public void bindViews(View view) {
        LinearLayout closeView = view.findViewById(R.id.edit_close_zone);
        titleInput = view.findViewById(R.id.et_schedule_title);
        okButton = view.findViewById(R.id.bt_schedule_ok);
        calendarIcon = view.findViewById(R.id.schedule_calendar_icon);
        priorityIcon = view.findViewById(R.id.schedule_priority_icon);
        labIcon = view.findViewById(R.id.schedule_lab_icon);
        labelTip = view.findViewById(R.id.edit_label_tip);
        priorityHighLayout = view.findViewById(R.id.schedule_priority_high);
        priorityMidLayout = view.findViewById(R.id.schedule_priority_mid);
        priorityNoLayout = view.findViewById(R.id.schedule_priority_no);
        labelZone = view.findViewById(R.id.schedule_label_zone);
        labelInput = view.findViewById(R.id.et_add_schedule_label);
        addLabelButton = view.findViewById(R.id.add_schedule_label_ok);
        labelListView = view.findViewById(R.id.schedule_label_lv);
        priorityZone = view.findViewById(R.id.schedule_priority_zone);
        highCheckBox = view.findViewById(R.id.priority_high_cb);
        midCheckBox = view.findViewById(R.id.priority_mid_cb);
        noCheckBox = view.findViewById(R.id.priority_no_cb);
        deleteLabelIcon = view.findViewById(R.id.edit_delete_label);

        okButton.setOnClickListener(this);
        titleInput.addTextChangedListener(new TitleWatcher());
        labelInput.addTextChangedListener(new EditLabelLengthWatcher());
        // Works like a stepwise back action: one tap hides an open label panel, otherwise an open
        // priority panel, and only when neither is open does it dismiss. The two panels are never
        // open together, so at most two taps are needed to close the dialog.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (labelZone.getVisibility() == View.VISIBLE) {
                    labelZone.setVisibility(View.GONE);
                } else if (priorityZone.getVisibility() == View.VISIBLE) {
                    priorityZone.setVisibility(View.GONE);
                } else {
                    ScheduleEditDialog.this.dismiss();
                }
            }
        });
        calendarIcon.setOnClickListener(this);
        priorityIcon.setOnClickListener(this);
        labIcon.setOnClickListener(this);
        addLabelButton.setOnClickListener(this);
        priorityHighLayout.setOnClickListener(this);
        priorityMidLayout.setOnClickListener(this);
        priorityNoLayout.setOnClickListener(this);
        deleteLabelIcon.setOnClickListener(this);
        // The label chip takes both click and long-click. onLongClick returns false, so the long
        // press is not consumed.
        labelTip.setOnLongClickListener(this);
        labelTip.setOnClickListener(this);

        titleInput.setLongClickable(true);

        // Needs the views bound above and accountId already set.
        setupLabelList();

        titleInput.requestFocus();
    }

    public void setSaveListener(ScheduleSavedListener saveListener) {
        this.saveListener = saveListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_schedule_ok) {
            // The analytics event is sent on every OK tap, before saveSchedule checks the title,
            // so a rejected empty title is also counted.
            MobclickAgent.onEvent(context.getApplicationContext(), "addTODO");
            saveSchedule();
        } else if (id == R.id.schedule_calendar_icon) {
            labelZone.setVisibility(View.GONE);
            priorityZone.setVisibility(View.GONE);
            // The date dialog gets the current draft. Its callback stores the happen time, the
            // remind flag as 1 or 0, and the remind time, and switches the calendar icon to its
            // checked image.
            ScheduleDateDialog scheduleDateDialog = new ScheduleDateDialog(context, schedule);
            scheduleDateDialog.show();
            scheduleDateDialog.setListener(new ScheduleDateDialog.ScheduleSetListener() {
                @Override
                public void onScheduleSet(long happenTime, boolean shouldRemind, long remindTime) {
                    schedule.setHappentime(happenTime);
                    schedule.setRemindState(shouldRemind ? 1 : 0);
                    schedule.setRemindTime(remindTime);
                    calendarIcon.setImageResource(R.drawable.schedule_edit_calendar_icon_checked);
                }
            });
        } else if (id == R.id.schedule_priority_icon) {
            // Toggles the priority panel and always hides the label panel, keeping at most one
            // panel open.
            priorityZone.setVisibility(priorityZone.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            labelZone.setVisibility(View.GONE);
        } else if (id == R.id.schedule_lab_icon) {
            // Same toggle for the label panel, hiding the priority panel.
            labelZone.setVisibility(labelZone.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            priorityZone.setVisibility(View.GONE);
        } else if (id == R.id.schedule_priority_high) {
            // The three priority rows keep their checkboxes exclusive by hand: each branch checks
            // its own box and clears the other two.
            highCheckBox.setChecked(true);
            midCheckBox.setChecked(false);
            noCheckBox.setChecked(false);

            // Priority codes are 2 for high, 1 for mid and 0 for the "no" row. Each code is paired
            // with a display name that is saved in the priorityname column.
            schedule.setPriority(2);
            schedule.setPriorityname("高优先级");
            priorityZone.setVisibility(View.GONE);
            priorityIcon.setImageResource(R.drawable.schedule_edit_priority_high);
        } else if (id == R.id.schedule_priority_mid) {
            midCheckBox.setChecked(true);
            noCheckBox.setChecked(false);
            highCheckBox.setChecked(false);

            schedule.setPriority(1);
            schedule.setPriorityname("中优先级");
            priorityZone.setVisibility(View.GONE);
            priorityIcon.setImageResource(R.drawable.schedule_edit_priority_mid);
        } else if (id == R.id.schedule_priority_no) {
            noCheckBox.setChecked(true);
            highCheckBox.setChecked(false);
            midCheckBox.setChecked(false);

            schedule.setPriority(0);
            schedule.setPriorityname("低优先级");
            priorityZone.setVisibility(View.GONE);
            priorityIcon.setImageResource(R.drawable.schedule_priority_icon_normal);
        } else if (id == R.id.add_schedule_label_ok) {    //添加标签时判断标签是否已存在
            // A blank name shows a toast and keeps the panel open.
            if (StringUtils2.isEmpty(labelInput.getText().toString().trim())) {
                ToastUtils2.showToast(context, activity.getResources().getString(R.string.schedule_empty_label));
                return;
            }

            // The untrimmed text is used from here on, matching how AddLabelDialog stores names.
            String labelName = labelInput.getText().toString();
            ScheduleLabelInfo labelInfo = ScheduleDao.getInstance(context).getLabelByNameAndAccount(labelName, accountId);
            if (labelInfo == null) {  //标签名不存在
                ScheduleLabelInfo scheduleLabelInfo = new ScheduleLabelInfo(labelName);
                // The id returned by insertLabel links the draft to the new row.
                int labelId = ScheduleDao.getInstance(context).insertLabel(scheduleLabelInfo);

                schedule.setLableId(labelId);
                schedule.setLable(labelName);
                // The new label is appended to the in-memory list with the current time and
                // account. The scroll that follows targets the last position, which is where the
                // append placed it.
                labels.add(new ScheduleLabelInfo(labelId, labelInput.getText().toString(), System.currentTimeMillis(), accountId));
                labelAdapter.notifyDataSetChanged();
                labelListView.scrollToPosition(labelAdapter.getItemCount() - 1);
                labelTip.setText(labelName);
                labelTip.setVisibility(View.VISIBLE);
                // Clears the input so the next label starts empty, then closes the panel.
                labelInput.setText("");
                labIcon.setImageResource(R.drawable.schedule_lab_icon_checked);
                labelZone.setVisibility(View.GONE);
            } else {  //标签名已存在
                // An existing name is only selected; the list and the database are left unchanged,
                // so no duplicate row is created.
                schedule.setLableId(labelInfo.getId());
                schedule.setLable(labelInfo.getLabelName());
                labelTip.setText(labelName);
                labelTip.setVisibility(View.VISIBLE);
                labelInput.setText("");
                labIcon.setImageResource(R.drawable.schedule_lab_icon_checked);
                labelZone.setVisibility(View.GONE);
            }
        } else if (id == R.id.edit_label_tip) {
            // Tapping the chip toggles an edit look: the delete icon appears with white text on
            // the edit background, and a second tap restores the normal look.
            if (deleteLabelIcon.getVisibility() == View.GONE) {
                deleteLabelIcon.setVisibility(View.VISIBLE);
                labelTip.setTextColor(Color.WHITE);
                labelTip.setBackgroundResource(R.drawable.shape_schedule_label_bg_edit);
            } else {
                deleteLabelIcon.setVisibility(View.GONE);
                labelTip.setTextColor(Color.BLACK);
                labelTip.setBackgroundResource(R.drawable.shape_schedule_label_bg_normal);
            }
        } else if (id == R.id.edit_delete_label) {
            // Only detaches the label from the draft, using the empty name and id 0 that match the
            // column default. The label row itself stays in the database and in the list.
            schedule.setLable("");
            schedule.setLableId(0);
            labelTip.setVisibility(View.GONE);

            labelTip.setTextColor(Color.BLACK);
            labelTip.setBackgroundResource(R.drawable.shape_schedule_label_bg_normal);
            deleteLabelIcon.setVisibility(View.GONE);

            labIcon.setImageResource(R.drawable.schedule_lab_icon_normal);
        }
    }

    public void setupLabelList() {
        // Loads this account's labels once; the list is then kept in step with the database by the
        // add and swipe-delete handlers.
        labels = ScheduleDao.getInstance(context).getLabelsAscending(accountId);

        labelAdapter = new ScheduleLabelAdapter(context, labels);
        labelListView.setLayoutManager(new LinearLayoutManager(context));
        // Each row gets a single delete item in its right-side swipe menu. Its text size and
        // dimensions are converted from sp and dp to pixels.
        labelListView.setSwipeMenuCreator(new SwipeMenuCreator() {

            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(context)
                        .setBackgroundColor(Color.parseColor("#F6362D"))
                        .setText(context.getResources().getString(R.string.schedule_delete_text))
                        .setTextColor(Color.WHITE)
                        .setTextSize(ScreenUtil.sp2px(context, 34.0F))
                        .setWidth(ScreenUtil.dp2px(context, 50.0F))
                        .setHeight(ScreenUtil.dp2px(context, 30.0F));

                swipeRightMenu.addMenuItem(deleteItem);
            }
        });

        labelListView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // The menu is closed first, then the adapter position identifies the row.
                menuBridge.closeMenu();

                int position = menuBridge.getAdapterPosition();
                // getPosition is the index of the tapped menu item; 0 is the only item created,
                // the delete. The row is deleted from the database before it is removed from
                // labels, so labels.get(position) still points at it, and then the adapter is told
                // about the removal.
                if (menuBridge.getPosition() == 0) {
                    ScheduleDao.getInstance(context).deleteLabel(labels.get(position));
                    labels.remove(position);
                    labelAdapter.notifyItemRemoved(position);
                }
            }
        });

        labelListView.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Tapping a row copies its name and id into the draft, shows the chip and closes
                // the panel.
                schedule.setLable(labels.get(position).getLabelName());
                schedule.setLableId(labels.get(position).getId());
                labelTip.setText(labels.get(position).getLabelName());
                labelTip.setVisibility(View.VISIBLE);
                labIcon.setImageResource(R.drawable.schedule_lab_icon_checked);
                labelZone.setVisibility(View.GONE);
            }
        });

        labelListView.setAdapter(labelAdapter);
        // Starts the list at its last entry, where labels added in this dialog are appended.
        labelListView.scrollToPosition(labelAdapter.getItemCount() - 1);
    }

    public void saveSchedule() {
        // An empty or whitespace-only title shows a toast and returns, keeping everything entered
        // so far.
        if (StringUtils2.isEmpty(titleInput.getText().toString().trim())) {
            ToastUtils2.showToast(context, getContext().getResources().getString(R.string.schedule_title_empty_tip));
            return;
        }
        // The saved title is trimmed, and content is always stored as an empty string from this
        // dialog.
        schedule.setTitle(titleInput.getText().toString().trim());
        schedule.setContent("");
        // If no date was picked, happentime is still 0, so a time is parsed from the title text.
        // Any exception leaves it at 0, and the entry is then saved without a date.
        if (schedule.getHappentime() == 0L) {
            try {
                long parseTime = ScheduleTimeParser.getTime(titleInput.getText().toString().trim());
                schedule.setHappentime(parseTime);
            } catch (Exception e) {
                schedule.setHappentime(0L);
            }
        }
        // add to db

        ScheduleDao2.create(context).saveSchedule(schedule);
        // The listener is optional and is called only after the draft has been handed to
        // ScheduleDao2.
        if (saveListener != null) {
            saveListener.onScheduleSaved();
        }
        // The form is reset before dismissing, so reopening the same dialog instance starts blank
        // with a fresh draft.
        resetForm();
        dismiss();
    }

    /**
     * Restores the title, the priority checkboxes, all three icons and the label chip to their
     * starting look, then replaces the draft.
     */
    public void resetForm() {
        titleInput.setText("");
        highCheckBox.setChecked(false);
        midCheckBox.setChecked(false);
        noCheckBox.setChecked(false);
        priorityIcon.setImageResource(R.drawable.schedule_priority_icon_normal);
        calendarIcon.setImageResource(R.drawable.schedule_edit_calendar_icon_normal);
        labIcon.setImageResource(R.drawable.schedule_lab_icon_normal);
        labelTip.setVisibility(View.GONE);
        deleteLabelIcon.setVisibility(View.GONE);

        labelTip.setTextColor(Color.BLACK);
        labelTip.setBackgroundResource(R.drawable.shape_schedule_label_bg_normal);

        // A new object means edits made after a save cannot change the instance that was just
        // saved.
        schedule = new ScheduleInfo();
    }

    /**
     * 延迟切换输入法显示状态
     */
    public void showKeyboard(final boolean ifShowInput, EditText editText) {
        // 显示软键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms after the call on the calling thread's looper. toggleSoftInput flips
                // the keyboard's current state rather than forcing a particular one.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }, 100);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    public interface ScheduleSavedListener {

        void onScheduleSaved();
    }

    private class EditLabelLengthWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same 16-character cap as AddLabelDialog: extra characters are cut off and a tip is
            // shown.
            if (s.toString().length() > 16) {
                ToastUtils2.showToast(context, context.getResources().getString(R.string.schedule_max_length_tip));
                s.delete(16, s.length());
            }
        }
    }

    private class TitleWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Switches the OK button between an active and an inactive style as the title changes.
            // It checks the raw text, while saveSchedule trims before checking.
            okButton.setBackgroundResource(StringUtils2.isEmpty(titleInput.getText().toString()) ? R.drawable.shape_schedule_bt_border_bg : R.drawable.shape_bt_bg);
            Resources resources = context.getResources();
            okButton.setTextColor(StringUtils2.isEmpty(titleInput.getText().toString()) ? resources.getColor(R.color.gray_color) : resources.getColor(
                    R.color.white));
        }
    }
}
