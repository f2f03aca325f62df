/*
 * Shows the current user's schedules in a swipeable list, offers four orderings, and handles
 * adding, deleting, reminders and done-state changes. Every reload goes through applySortMode,
 * which fills the shared scheduleList from the DAO and builds a new adapter. Drag moves, swipe
 * menus and dialog callbacks then index that same list by adapter position. The chosen ordering
 * lives in sortFlag and is persisted under ScheduleSortFlag, so onCreateView restores it. Only the
 * default ordering allows long-press dragging, and each drag step writes order positions back in a
 * background task.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.util.ListUtils;
import com.elnoren.mobile.common.PrefsUtil;
import com.elnoren.mobile.login.LoginManager;
import com.gartetor.util.ScreenUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.widget.ListPopup;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScheduleListFragment extends BaseFragment implements View.OnClickListener
        , ScheduleEditDialog.ScheduleSavedListener, ScheduleAdapter.ScheduleItemListener{

    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public ScheduleEditDialog addDialog;
    public ImageView addButton;
    public ImageView noDataImage;
    public SwipeMenuRecyclerView recyclerView;
    /**
     * In the three query modes this holds undone rows, then a header row with flag 1 when done
     * rows exist, then done rows. In label mode it holds the DAO's list as returned. Positions
     * into it are adapter positions.
     */
    public List<ScheduleInfo> scheduleList = new ArrayList<>();
    public ScheduleAdapter adapter;
    public View guideView;
    public ScheduleSortPopup sortPopup;
    public RelativeLayout noDataLayout;
    public TextView addSpanText;
    /**
     * 0 is default order, 1 by time, 2 by label and 3 by priority; any other value makes
     * applySortMode load nothing.
     */
    public int sortFlag = 0;
    public String userId;
    
    public static ScheduleListFragment newInstance(){
        ScheduleListFragment fragment = new ScheduleListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_oa_schedule,null);
        bindViews(rootView);
        // userId is read before the migration and the first load, since both pass it to the DAO.
        userId = LoginManager.getInstance(getContext()).getCurrentUserId();

        sortFlag = PrefsUtil.getInt(getContext(),"ScheduleSortFlag",0);

        // 老数据兼容
        if(PrefsUtil.getInt(getContext(),"OldDataSet",0)==0){
            migrateOldData();
        }

        applySortMode(sortFlag);

        return rootView;
    }

    public void bindViews(View rootView){
        titleView = rootView.findViewById(R.id.tvTitle);
        // The down arrow marks the title as the sort menu trigger; showSortPopup swaps it for an
        // up arrow and dismissListener restores it.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        titleView.setCompoundDrawablePadding(20);

        addButton = rootView.findViewById(R.id.bt_add_schedule);

        leftButton = rootView.findViewById(R.id.btnLeft);
        rightButton = rootView.findViewById(R.id.btnRight);

        noDataImage = rootView.findViewById(R.id.schedule_no_data_tips);
        recyclerView = rootView.findViewById(R.id.schedule_data_rv);
        guideView = rootView.findViewById(R.id.schedule_guide);
        noDataLayout = rootView.findViewById(R.id.rl_no_data_tip);
        addSpanText = rootView.findViewById(R.id.tv_add_span_mid);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);

        com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration itemDecation = new com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration(Color.parseColor("#ebebeb"));
        recyclerView.addItemDecoration(itemDecation);

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.schedule_title);
        rightButton.setBackgroundResource(R.drawable.ic_add_topic);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        addSpanText.setOnClickListener(this);
        guideView.setOnClickListener(this);

        // The guide stays visible until the user taps it once, which stores 1 under this key.
        int isShowGuide = PrefsUtil.getInt(getContext(),"schedule_guide_img_key",0);
        if(isShowGuide!=0){
            guideView.setVisibility(View.GONE);
        }else {
            guideView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnRight:
                showAddDialog();
                break;
            case R.id.tvTitle:
                showSortPopup();
                break;
            case R.id.bt_add_schedule:

                break;
            case R.id.schedule_guide:
                PrefsUtil.putInt(getContext(),"schedule_guide_img_key",1);
                guideView.setVisibility(View.GONE);
                break;
            case R.id.tv_add_span_mid:
                showAddDialog();
                break;
        }
    }

    public void showSortPopup(){
        // The popup and its listeners are built once and reused. Each choice sets sortFlag,
        // persists it, reloads the list and closes the popup.
        if(sortPopup==null){
            sortPopup = new ScheduleSortPopup(getActivity());
            sortPopup.setOnDismissListener(dismissListener);
            sortPopup.setSortListener(new ScheduleSortPopup.SortListener() {
                @Override
                public void onDefaultSort() {
                    sortFlag = 0;
                    applySortMode(sortFlag);
                    PrefsUtil.putInt(getContext(),"ScheduleSortFlag",sortFlag);
                    sortPopup.dismiss();
                }

                @Override
                public void onHappenTimeSort() {
                    sortFlag = 1;
                    PrefsUtil.putInt(getContext(),"ScheduleSortFlag",sortFlag);
                    applySortMode(sortFlag);
                    sortPopup.dismiss();
                }

                @Override
                public void onLabelSort() {
                    sortFlag = 2;
                    PrefsUtil.putInt(getContext(),"ScheduleSortFlag",sortFlag);
                    applySortMode(sortFlag);
                    sortPopup.dismiss();
                }

                @Override
                public void onPrioritySort() {
                    sortFlag = 3;
                    PrefsUtil.putInt(getContext(),"ScheduleSortFlag",sortFlag);
                    applySortMode(sortFlag);
                    sortPopup.dismiss();
                }
            });
        }
        sortPopup.showAnchoredPopup(titleView);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
        titleView.setCompoundDrawablePadding(20);
    }

    /**
     * Runs after a choice as well as on any other dismissal, turning the title arrow back down.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            titleView.setCompoundDrawablePadding(20);
        }
    };

    private void showSortPicker(){
        List<String> languageList = new ArrayList<String>();
        languageList.add("默认");
        languageList.add("按时间");
        languageList.add("按标签");
        languageList.add("按优先级");
        final ListPopup genderPicker = new ListPopup();

        genderPicker.setItems(getActivity(),languageList);
        genderPicker.show(rightButton, Gravity.RIGHT|Gravity.TOP);
        genderPicker.setOnItemClickListener(new ListPopup.OnItemClickListener() {

            @Override
            public void onItemClick(String text) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                genderPicker.dismiss();
                if(StringUtils2.isEqual(text,"默认")){
                    sortFlag = 0;
                }else if(StringUtils2.isEqual(text,"按时间")){
                    sortFlag = 1;
                }else if(StringUtils2.isEqual(text,"按标签")){
                    sortFlag = 2;
                }else if(StringUtils2.isEqual(text,"按优先级")){
                    sortFlag = 3;
                }
                applySortMode(sortFlag);
            }
        });
    }

    private void showAddDialog(){
        // One dialog is created lazily and kept, so text typed into titleInput survives between
        // openings; confirmExit relies on that text. The save listener is attached only on first
        // creation, which is enough because the same instance is reused.
        if(addDialog==null){
            addDialog = new ScheduleEditDialog(getActivity());

            addDialog.show();
            addDialog.setSaveListener(this);
            addDialog.showKeyboard(true, addDialog.titleInput);
        }else {
            addDialog.show();
            addDialog.titleInput.requestFocus();
            addDialog.showKeyboard(true, addDialog.titleInput);
        }
    }

    public void saveSortOrder(){
        // An empty String array satisfies the String[] cast in doInBackground. The task's snapshot
        // is taken when it is constructed here, before execute.
        new SaveOrderTask().execute(new String[0]);
    }

    /**
     * Writes each item's list index as its order position off the main thread, so the default
     * order survives a reload. It works on a copy of scheduleList taken when the task is created.
     */
    public class SaveOrderTask extends AsyncTask{
        /**
         * The ArrayList copy means later reloads or moves on scheduleList do not change which rows
         * are written. It still holds the same ScheduleInfo objects, so setOrderposition also
         * changes the live rows.
         */
        private final List<ScheduleInfo> snapshot = new ArrayList<>(scheduleList);

        @Override
        protected Object doInBackground(Object[] objects) {
            return saveOrderPositions((String[]) objects);
        }

        protected String saveOrderPositions(String... arr) {
            // Position i is the row's index in the snapshot, with the done header row counted too.
            // With [A, B, header, C], C is stored with order position 3.
            for (int i = 0; i < snapshot.size(); i++) {
                snapshot.get(i).setOrderposition(i);
                ScheduleDao2.create(getContext()).updateSchedule(snapshot.get(i));
            }
            return null;
        }
    }

    public void applySortMode(int sortMode){
        // Only mode 0 enables long-press drag and installs itemMoveListener. Modes 1 to 3 disable
        // drag, so no drag writes order positions while the list is shown in another order.
        if(sortMode==0){
            loadSchedules("默认");
            recyclerView.setOnItemMoveListener(itemMoveListener);
            recyclerView.setLongPressDragEnabled(true);
        }else if(sortMode==1){
            recyclerView.setLongPressDragEnabled(false);
            loadSchedules("按时间");
        }else if(sortMode==2){
            loadLabelSchedules();
            recyclerView.setLongPressDragEnabled(false);
        }else if(sortMode==3){
            recyclerView.setLongPressDragEnabled(false);
            loadSchedules("按优先级");
        }
    }

    // 拖动监听
    private com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener itemMoveListener = new com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener(){
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder target) {
            // 类型为1的项不参与拖动
            if (srcHolder.getItemViewType() == 1) {
                // Returns before any swap, so a dragged header row never moves.
                return true;
            }

            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // Crossing the header changes a row's done state. Moving up onto it (fromPosition >
            // toPosition) makes the row undone, moving down onto it makes the row done, and any
            // other target passes on the target's state. With [A, B, header, C], dragging C from 3
            // to 2 sets C to 0, and the swap gives [A, B, C, header]. Dragging B from 1 to 2 sets
            // B to 1 and gives [A, header, B, C].
            if(fromPosition > toPosition){
                if((scheduleList.get(toPosition).getFlag() == 1)){
                    scheduleList.get(fromPosition).setDonestate(0);
                }else {
                    scheduleList.get(fromPosition).setDonestate(scheduleList.get(toPosition).getDonestate());
                }
            }else {
                if((scheduleList.get(toPosition).getFlag() == 1)){
                    scheduleList.get(fromPosition).setDonestate(1);
                }else {
                    scheduleList.get(fromPosition).setDonestate(scheduleList.get(toPosition).getDonestate());
                }
            }

            // The data swap comes before notifyItemMoved so the adapter reads the moved rows from
            // their new indexes. A new save task starts for every single step of a drag.
            Collections.swap(scheduleList,fromPosition,toPosition);
            adapter.notifyItemMoved(fromPosition,toPosition);

            saveSortOrder();
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {

        }
    };


    /**
     * Fills scheduleList from two DAO queries, undone rows (state 0) then done rows (state 1), in
     * the order the sort string picks. Any string other than the time or priority labels falls
     * back to stored order positions.
     */
    public void loadSchedules(String sort){
        List<ScheduleInfo> undoneList ;
        List<ScheduleInfo> doneList ;

        if(StringUtils2.isEqual(sort,"按时间")){
            Log.i("aaa", "按时间排序");
            List<ScheduleInfo> undoneListGroup = ScheduleDao.getInstance(getContext()).queryByDoneStateAscending(0,userId);
            List<ScheduleInfo> doneListGroup = ScheduleDao.getInstance(getContext()).queryByDoneStateAscending(1,userId);
            // Time mode runs both groups through ScheduleSorter.sortByTime after the ascending
            // query.
            undoneList = ScheduleSorter.sortByTime(undoneListGroup);
            doneList = ScheduleSorter.sortByTime(doneListGroup);
        }else if(StringUtils2.isEqual(sort,"按优先级")){
            Log.i("aaa", "按优先级排序");
            undoneList = ScheduleDao.getInstance(getContext()).queryByDoneStatePriority(0,userId);
            doneList = ScheduleDao.getInstance(getContext()).queryByDoneStatePriority(1,userId);
        }else {
            Log.i("aaa", "按默认序");
            undoneList = ScheduleDao.getInstance(getContext()).queryByDoneStateByPosition(0,userId);
            doneList = ScheduleDao.getInstance(getContext()).queryByDoneStateByPosition(1,userId);
        }

        scheduleList.clear();
        scheduleList.addAll(undoneList);

        // The header row exists only in memory. Flag 1 marks it as the header, which onItemMove
        // checks on drag targets, and done state 1 places it with the done rows.
        ScheduleInfo scheduleInfo = new ScheduleInfo();
        scheduleInfo.setFlag(1);
        scheduleInfo.setTitle(getResources().getString(R.string.schedule_has_done));
        scheduleInfo.setDonestate(1);
        scheduleList.add(scheduleInfo);

        scheduleList.addAll(doneList);
        // The header is added first and removed again when there are no done rows, so an empty
        // done list shows no header. With both lists empty, scheduleList ends up empty and the
        // no-data layout appears.
        if(ListUtils.isEmpty(doneList)){
            scheduleList.remove(scheduleInfo);
        }

        noDataLayout.setVisibility(ListUtils.isEmpty(scheduleList)?View.VISIBLE:View.GONE);

        // A new layout manager and adapter are created on every reload, both over the same
        // scheduleList instance.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ScheduleAdapter(this, scheduleList);
        adapter.setItemListener(this);
        adapter.setItems(scheduleList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void loadLabelSchedules(){
        recyclerView.setLongPressDragEnabled(false);
        // The local list shadows the field, so the field is written through this. The DAO's result
        // is copied in as is, with no header row added here.
        List<ScheduleInfo> scheduleList = ScheduleDao.getInstance(getContext()).getGroupedSchedules(userId);
        this.scheduleList.clear();
        this.scheduleList.addAll(scheduleList);

        noDataLayout.setVisibility(ListUtils.isEmpty(this.scheduleList)?View.VISIBLE:View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ScheduleAdapter(this, this.scheduleList);
        adapter.setItemListener(this);
        adapter.setItems(this.scheduleList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScheduleSaved() {
        // A saved schedule appears by reloading in the current mode rather than by inserting it
        // into the list.
        applySortMode(sortFlag);
    }

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // View type 1, the header, gets no menu. Other rows get delete at menu position 0 and,
            // unless the type is 2, a remind item at position 1. That item shows the reminder
            // title for type 3 and the cancel text otherwise.
            if (viewType != 1) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext())
                        .setBackgroundColor(Color.parseColor("#F6362D"))
                        .setText(getResources().getString(R.string.schedule_delete_text))
                        .setTextColor(Color.WHITE)
                        .setTextSize(ScreenUtil.sp2px(getContext(),44))
                        .setWidth(ScreenUtil.dp2px(getContext(),60))
                        .setHeight(ScreenUtil.dp2px(getContext(),50));
                rightMenu.addMenuItem(deleteItem);

                SwipeMenuItem remindItem = new SwipeMenuItem(getContext())
                        .setBackgroundColor(Color.parseColor("#f7a923"))
                        .setText(viewType == 3? getResources().getString(R.string.schedule_reminder_title)
                                :getResources().getString(R.string.schedule_cancle_remind_text))
                        .setTextColor(Color.WHITE)
                        .setTextSize(ScreenUtil.sp2px(getContext(),44))
                        .setWidth(ScreenUtil.dp2px(getContext(),60))
                        .setHeight(ScreenUtil.dp2px(getContext(),50));
                if(viewType != 2){
                    rightMenu.addMenuItem(remindItem);
                }else {
                    rightMenu.removeMenuItem(remindItem);
                }
            }
        }
    };

    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge swipeMenuBridge) {
            // Closes the menu before acting on it. swipeMenuBridge.getPosition() is compared against 0
            // (delete) and 1 (remind) just below.
            swipeMenuBridge.closeMenu();

            // pos is fixed now, while the delete confirmation reads scheduleList.get(pos) only
            // later, when its button is tapped.
            final int pos = swipeMenuBridge.getAdapterPosition();
            switch (swipeMenuBridge.getPosition()){
                case 0:// 删除
                    ConfirmDialog deleteDialog = new ConfirmDialog(getContext());
                    deleteDialog.setMessage(getResources().getString(R.string.schedule_delete_dialog_tip));
                    deleteDialog.setCancelable(false);
                    deleteDialog.setNegativeButton(getResources().getString(R.string.schedule_cancle_text)
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    deleteDialog.setPositiveButton(getResources().getString(R.string.schedule_text_confirm)
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ScheduleDao2.create(getContext()).deleteSchedule(scheduleList.get(pos));
                                    applySortMode(sortFlag);
                                    dialog.dismiss();
                                }
                            }).show();
                    break;
                case 1:// 提醒、取消提醒
                    // A row whose remind state is not 1 opens the date dialog to set a reminder. A
                    // row with state 1 has its reminder cleared and the list reloaded.
                    if(scheduleList.get(pos).getRemindState()!=1){
                        ScheduleDateDialog dateDialog = new ScheduleDateDialog(getContext(),scheduleList.get(pos));
                        dateDialog.setListener(new ScheduleDateDialog.ScheduleSetListener() {
                            @Override
                            public void onScheduleSet(long happenTime, boolean isRemind,long remindTime) {
                                Log.i("aaa", "时间修改 happentime: " + happenTime+"remindTime: " + remindTime);
                                // A happenTime of 0 keeps the current time. The row is changed in
                                // place and only it is redrawn, so its place in a time-sorted list
                                // is not recomputed.
                                if(happenTime!=0){
                                    scheduleList.get(pos).setHappentime(happenTime);
                                }
                                scheduleList.get(pos).setRemindTime(remindTime);
                                scheduleList.get(pos).setRemindState(isRemind?1:0);
                                ScheduleDao2.create(getContext()).updateSchedule(scheduleList.get(pos));
                                adapter.notifyItemChanged(pos);
                            }
                        });
                        dateDialog.show();
                    }else {
                        scheduleList.get(pos).setRemindState(0);
                        ScheduleDao2.create(getContext()).updateSchedule(scheduleList.get(pos));
                        applySortMode(sortFlag);
                    }
                    break;
            }
        }
    };

    @Override
    public void onDoneChanged(int pos, boolean done) {
        // After the done state is stored and ScheduleNotifier is told, the whole list reloads so
        // the row moves to the matching section.
        ScheduleDao2.create(getContext()).updateDoneState(scheduleList.get(pos),done?1:0);
        ScheduleNotifier.notifyChanged(getContext());
        applySortMode(sortFlag);
    }

    @Override
    public void onRemindInfoClick(final int pos) {
        // Done rows do not open the reminder dialog.
        if(scheduleList.get(pos).getDonestate()==1){
            return;
        }

        ScheduleDateDialog dateDialog = new ScheduleDateDialog(getContext(),scheduleList.get(pos));
        dateDialog.show();

        dateDialog.setListener(new ScheduleDateDialog.ScheduleSetListener() {
            // Updates the row as the swipe menu's remind path does: it keeps the old time on 0,
            // then saves and redraws only that row.
            @Override
            public void onScheduleSet(long happenTime, boolean isRemind,long remindTime) {
                if(happenTime!=0){
                    scheduleList.get(pos).setHappentime(happenTime);
                }
                scheduleList.get(pos).setRemindTime(remindTime);
                scheduleList.get(pos).setRemindState(isRemind?1:0);
                ScheduleDao2.create(getContext()).updateSchedule(scheduleList.get(pos));
                adapter.notifyItemChanged(pos);
            }
        });
    }

    public void confirmExit(){
        // Leaving needs no confirmation when the add dialog was never opened or its title is blank
        // after trimming. Otherwise a dialog asks first and finishes the activity only on confirm.
        if(addDialog==null || StringUtils2.isEmpty(addDialog.titleInput.getText().toString().trim())){
            getActivity().finish();
        }else {
            ConfirmDialog dialog = new ConfirmDialog(getContext());
            dialog.setMessage(getResources().getString(R.string.schedule_cancle_dialog_tip));
            dialog.setCancelable(false);
            dialog.setNegativeButton(getResources().getString(R.string.schedule_cancle_text)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.setPositiveButton(getResources().getString(R.string.schedule_text_confirm)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    }).show();
        }
    }

    @Override
    public boolean onBackPressed() {
        confirmExit();
        // Always returns true; whether the activity closes is left to confirmExit.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity result triggers a reload in the current mode, whatever the request or
        // result code.
        applySortMode(sortFlag);
    }

    // 更新旧数据account
    public void migrateOldData(){
        // The flag is written before the two account updates, so even if they fail the migration
        // is not tried again.
        PrefsUtil.putInt(getContext(),"OldDataSet",1);
        ScheduleDao.getInstance(getContext()).updateAccount(userId);
        ScheduleDao.getInstance(getContext()).updateLabelAccount(userId);
    }

}
