/*
 * Shows a full-screen list of the current user's schedule labels and reports the picked label's id
 * and name through LabelSelectListener, then dismisses. loadLabels reads the labels from
 * ScheduleDao and puts a placeholder entry with id 0 at index 0, so list positions map straight
 * onto adapter rows. Rows after the first can be swiped open to a delete item that removes the
 * label from the database and from the list. A label created in AddLabelDialog is inserted at
 * index 1 and reported at once. Views are built in the constructor, while the list is loaded in
 * onCreate.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.util.ListUtils;
import com.gartetor.util.ScreenUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ScheduleLabelDialog extends Dialog implements View.OnClickListener, AddLabelDialog.LabelAddedListener, SwipeItemClickListener, SwipeMenuItemClickListener {

    public TextView backView;
    public ImageView addIcon;
    public SwipeMenuRecyclerView labelRecyclerView;
    public Context context;
    public List<ScheduleLabelInfo> labels;
    public LabelAdapter adapter;
    public String userId;
    /**
     * Id the adapter highlights; it is read only in loadLabels, so it must be set before show.
     */
    public int selectedId = 0;

    public void setSelectedId(int id) {
        selectedId = id;
    }

    public interface LabelSelectListener {
        void onLabelSelected(int labelId, String labelName);
    }

    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Row 0 is the placeholder, so it gets no delete menu and cannot be removed.
            if (position != 0) {
                // RIGHT
                SwipeMenuItem deleteItem = new SwipeMenuItem(context).setBackgroundColor(Color.parseColor("#F6362D"))
                        .setText(context.getResources().getString(R.string.schedule_delete_text)) // 文字。
                        .setTextColor(Color.WHITE)
                        .setTextSize(ScreenUtil.sp2px(context, 34))
                        .setWidth(ScreenUtil.dpToPx(context, 60))
                        .setHeight(ScreenUtil.dpToPx(context, 50));
                rightMenu.addMenuItem(deleteItem);//添加菜单到右侧。
            }
        }
    };

    public LabelSelectListener listener;

    public void setListener(LabelSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        loadLabels();
    }

    public void setupWindow(){
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        setCanceledOnTouchOutside(true);
    }

    public ScheduleLabelDialog(Context context) {
        this(context, R.style.schedule_common_dialog_style);
    }

    public ScheduleLabelDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        View root = getLayoutInflater().inflate(R.layout.dialog_scheduel_label_check_layout, null);
        // Window features have to be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        initViews(root);
        // userId is ready here, before onCreate calls loadLabels.
        userId = LoginManager.getInstance(context).getCurrentUserId();
    }

    void initViews(View root) {
        backView = root.findViewById(R.id.label_check_back_icon);
        addIcon = root.findViewById(R.id.add_label_icon);
        labelRecyclerView = root.findViewById(R.id.schedule_label_rv);

        backView.setOnClickListener(this);
        addIcon.setOnClickListener(this);
    }

    public void loadLabels() {
        // Placeholder meaning no label, with id 0 and owned by the current user.
        ScheduleLabelInfo info = new ScheduleLabelInfo(0, context.getResources().getString(R.string.schedule_tip_none), 0, userId);
        labels = ScheduleDao.getInstance(context).getLabelsDescending(userId);
        // An empty result is replaced by a new list holding only the placeholder; otherwise the
        // placeholder is inserted ahead of the stored labels.
        if (ListUtils.isEmpty(labels)) {
            labels = new ArrayList<>();
            labels.add(info);
        } else {
            labels.add(0, info);
        }
        adapter = new LabelAdapter(getContext(), labels);

        adapter.setSelectedId(selectedId);

        labelRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        labelRecyclerView.addItemDecoration(new DefaultItemDecoration(Color.parseColor("#ebebeb")));

        labelRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        labelRecyclerView.setSwipeMenuItemClickListener(this);
        labelRecyclerView.setSwipeItemClickListener(this);

        labelRecyclerView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.label_check_back_icon) {
            dismiss();
        } else if (id == R.id.add_label_icon) {
            AddLabelDialog dialog = new AddLabelDialog(context);
            dialog.show();
            dialog.setLabelAddedListener(this);
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {

        // Position indexes labels directly, so position 0 reports id 0; the listener must be set
        // first.
        listener.onLabelSelected(labels.get(position).getId(), labels.get(position).getLabelName());
        dismiss();
    }

    @Override
    public void onItemClick(SwipeMenuBridge menuBridge) {
        menuBridge.closeMenu();
        int pos = menuBridge.getAdapterPosition();
        // The right menu holds a single item, so menu position 0 is delete, while pos is the row.
        if (menuBridge.getPosition() == 0) {
            // Database, list and adapter are updated in that order so rows and list stay aligned.
            ScheduleDao.getInstance(context).deleteLabel(labels.get(pos));
            labels.remove(pos);
            adapter.notifyItemRemoved(pos);
        }
    }

    @Override
    public void onLabelAdded(ScheduleLabelInfo labelInfo, boolean checked) {
        listener.onLabelSelected(labelInfo.getId(), labelInfo.getLabelName());
        // Index 1 puts the new label right below the placeholder; the dialog closes right after.
        labels.add(1, labelInfo);
        adapter.notifyDataSetChanged();
        dismiss();
    }
}
