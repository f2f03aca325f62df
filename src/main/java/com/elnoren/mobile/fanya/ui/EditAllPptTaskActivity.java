/*
 * Lets a user multi-select and drag-reorder a list of ClassPPT rows, then delete the selection or
 * send the new order to the server. The rows come from a sticky TaskListEvent, which EventBus
 * delivers while onCreate registers and before initViews wraps that same pptList in the adapter.
 * Selection is tracked by aid in selectedList, and a completed drag sets sortChanged, which
 * reveals the finish button. Delete and sort each run a DataLoader under its own id, and
 * PptTaskLoaderCallbacks destroys the loader, hides the loading view and routes the parsed Result
 * to the matching handler.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.TaskListEvent;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ToastUtils2;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 批量编辑任务列表
 */

public class EditAllPptTaskActivity extends BaseActivity2 {
    /**
     * These loader ids keep the delete and sort requests apart. Each request destroys its id
     * first, so initLoader builds a fresh loader with the new body instead of reusing a finished
     * one.
     */
    private final static int DELETE_LOADER_ID = 0x4209;
    private final static int SORT_LOADER_ID = 0x4210;

    private Button leftButton;
    private TextView titleView;
    private Button rightButton;
    private Button selectAllButton;
    private LinearLayout bottomLayout;
    private TextView deleteView;
    /**
     * Holds the rows in on-screen order. The adapter is built over this same list, so the list is
     * changed in place and never replaced.
     */
    private List<ClassPPT> pptList = new ArrayList<>();
    /**
     * Holds the checked rows. Membership is decided by aid, and onCheckedChanged only adds an aid
     * that is not already present.
     */
    private List<ClassPPT> selectedList = new ArrayList<>();
    private PptTaskAdapter adapter;
    private SwipeMenuRecyclerView recyclerView;
    /**
     * Receives callbacks from each row: starting a drag, toggling its checkbox, and asking whether
     * the row should be drawn as checked.
     */
    private PptTaskAdapter.PptTaskAdapterListener itemListener = new PptTaskAdapter.PptTaskAdapterListener() {
        @Override
        public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
            recyclerView.startDrag(viewHolder);
        }

        @Override
        public void onCheckedChanged(ClassPPT classPPT, boolean checked) {
            // Checking adds the row once per aid, and unchecking removes the first entry with that
            // aid. The whole list is then redrawn and the buttons refreshed.
            if (checked) {
                if (!containsPpt(classPPT)) {
                    selectedList.add(classPPT);
                }
            } else {
                Iterator<ClassPPT> iterator = selectedList.iterator();
                while (iterator.hasNext()) {
                    ClassPPT ppt = iterator.next();
                    if (ppt.getAid() == classPPT.getAid()) {
                        iterator.remove();
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
            updateButtons();
        }

        @Override
        public boolean isSelected(ClassPPT classPPT) {
            return containsPpt(classPPT);
        }
    };

    /**
     * Scans the selection by aid. It is used both to avoid duplicate adds and to draw each row's
     * checked state.
     */
    private boolean containsPpt(ClassPPT ppt) {
        for (ClassPPT classPPT : selectedList) {
            if (classPPT.getAid() == ppt.getAid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs each time a dragged row passes a neighbour. Swapping the two entries keeps pptList in
     * step with the rows: dragging row 1 down to 3 swaps 1↔2, then 2↔3. Returning true accepts the
     * move.
     */
    private com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener moveListener = new com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            int srcPosition = srcHolder.getAdapterPosition();
            int targetPosition = targetHolder.getAdapterPosition();
            Collections.swap(pptList, srcPosition, targetPosition);
            adapter.notifyItemMoved(srcPosition, targetPosition);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {

        }
    };

    /**
     * A tap toggles the row's cb_select checkbox rather than changing selectedList directly. Rapid
     * repeat taps are ignored, and a row without that checkbox does nothing.
     */
    private com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener clickListener = new com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
            if (checkBox != null) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    };

    /**
     * Smallest and largest positions touched by any completed drag on this screen, both -1 until
     * the first one. For example, drags 2→5 and then 7→4 leave 2 and 7.
     */
    private int minPosition = -1;
    private int maxPosition = -1;

    private com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener stateListener = new com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener() {
        // Adapter position where the current drag began. It is set when the drag state starts and
        // read when the state returns to idle.
        private int startPosition;

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // 记录开始拖动的位置。
                startPosition = viewHolder.getAdapterPosition();
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // 记录结束拖动的位置。
                int endPosition = viewHolder.getAdapterPosition();
                // A drop back on the starting row is not a reorder, so sortChanged and the
                // position range stay as they were.
                if (endPosition == startPosition) {
                    return;
                }

                // Marks the order as changed so submitSort will send it and updateButtons shows
                // the finish button.
                sortChanged = true;

                ClassPPT ppt = pptList.remove(endPosition);
                pptList.add(endPosition, ppt);
                adapter.notifyDataSetChanged();


                // The first real drag seeds the range from its own two ends, and the min/max lines
                // below widen it on later drags.
                if (minPosition == -1 || maxPosition == -1) {
                    minPosition = startPosition;
                    maxPosition = endPosition;
                }

                minPosition = Math.min(minPosition, startPosition);
                minPosition = Math.min(minPosition, endPosition);
                maxPosition = Math.max(maxPosition, startPosition);
                maxPosition = Math.max(maxPosition, endPosition);

                updateButtons();
            }
        }
    };

    /**
     * Dispatches four views by id: the select-all toggle, back, finish (submit the order) and
     * delete.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft2) {
                // A full selection is cleared; any other state is replaced by every row of
                // pptList.
                if (isAllSelected()) {
                    selectedList.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    selectedList.clear();
                    selectedList.addAll(pptList);
                    adapter.notifyDataSetChanged();
                }
                updateButtons();
            } else if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                submitSort();
            } else if (id == R.id.tv_delete) {
                deleteSelected();
            }
        }
    };

    /**
     * For both request ids, parses the response status into the Result. handleDeleteResult and
     * handleSortResult then read getStatus and getMessage from it.
     */
    private DataLoader.OnCompleteListener loaderListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result data) {
            if (id == DELETE_LOADER_ID || id == SORT_LOADER_ID) {
                DataParser.parseResultStatus(context, data);
            }
        }
    };

    /**
     * Loader callbacks for one request. They carry the multipart body, which onCreateLoader hands
     * to a DataLoader along with the args bundle holding apiUrl.
     */
    private class PptTaskLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private MultipartEntity entity;

        public PptTaskLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onLoadFinished(@NonNull Loader loader, Object o) {
            dispatchResult((Loader<Result>) loader, (Result) o);
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {

        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle bundle) {
            DataLoader loader = new DataLoader(EditAllPptTaskActivity.this, bundle, entity);
            loader.setOnCompleteListener(loaderListener);
            return loader;
        }

        public void dispatchResult(@NonNull Loader<Result> loader, Result result) {
            // Destroying the finished loader means a repeat request under the same id builds a new
            // loader with its own body, and the old result is not delivered again.
            getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);

            // Any id other than delete or sort is ignored after the loading view is hidden.
            switch (loader.getId()) {
                case DELETE_LOADER_ID:
                    handleDeleteResult(result);
                    break;
                case SORT_LOADER_ID:
                    handleSortResult(result);
                    break;
            }

        }
    }

    /**
     * Set true by the first completed drag and never reset in this class. It gates both the finish
     * button and submitSort.
     */
    private boolean sortChanged;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置主体样式
        setContentView(R.layout.activity_edit_all_ppttask);

        //注册事件处理
        EventBus.getDefault().register(this);

        // initViews must run after register. The sticky TaskListEvent is delivered inside register
        // on this thread, so pptList is already filled when the adapter wraps it.
        initViews();
    }

    /**
     * Sticky subscriber that appends the event's rows to pptList. An empty list adds nothing, and
     * a null list would throw here.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    public void getEditTaskList(TaskListEvent event) {
        List<ClassPPT> list = event.getPptList();
        if (!list.isEmpty()) {
            pptList.addAll(list);
        }
    }

    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(buttonClickListener);
        selectAllButton = (Button) findViewById(R.id.btnLeft2);
        // The select-all button starts hidden, and updateButtons hides it again on each call.
        selectAllButton.setVisibility(View.GONE);
        selectAllButton.setOnClickListener(buttonClickListener);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.bookCollections_longclick);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(buttonClickListener);

        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.rv_ppt_task);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeItemClickListener(clickListener);
        recyclerView.setOnItemMoveListener(moveListener);
        recyclerView.setOnItemStateChangedListener(stateListener);
        // The adapter is given pptList itself and reads each row's checked state back through
        // itemListener.isSelected.
        adapter = new PptTaskAdapter(this, pptList);
        adapter.setPptTaskAdapterListener(itemListener);
        recyclerView.setAdapter(adapter);

        deleteView = (TextView) findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(buttonClickListener);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Recomputes the toolbar and footer from pptList, selectedList and sortChanged. It is called
     * after selection changes, completed drags and successful deletes.
     */
    private void updateButtons() {
        // 更新全选按钮。
        if (isAllSelected()) {
            selectAllButton.setText(R.string.public_cancel_select_all);
        } else {
            selectAllButton.setText(R.string.public_select_all);
        }

        if (pptList.isEmpty()) {
            selectAllButton.setTextColor(0xFF999999);
            selectAllButton.setEnabled(false);
        } else {
            selectAllButton.setTextColor(0xFF0099FF);
            selectAllButton.setEnabled(true);
        }
        selectAllButton.setVisibility(View.GONE);

        // 更新完成按钮。
        if (sortChanged) {
            rightButton.setText(R.string.finish);
            rightButton.setTextColor(0xFF0099FF);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        // 更新删除按钮。
        if (selectedList.isEmpty()) {
            // The footer is greyed while nothing is selected, and deleteSelected also returns
            // early in that case.
            deleteView.setTextColor(0xFF999999);
            deleteView.setBackgroundColor(0xFFF5F6F8);
        } else {
            deleteView.setTextColor(0xFFFFFFFF);
            deleteView.setBackgroundColor(getResources().getColor(R.color.common_delete));
        }
    }

    private boolean isAllSelected() {
        // An empty list never counts as fully selected. Otherwise equal sizes count as all
        // selected, which relies on selectedList holding each row at most once.
        return !pptList.isEmpty() && selectedList.size() == pptList.size();
    }

    /**
     * Sends the selected aids as one comma-joined cPlanIds field to the delete endpoint. The
     * loading view is shown only after the loader starts. If building the body throws, the error
     * is logged and nothing is sent.
     */
    private void deleteSelected() {
        if (selectedList.isEmpty()) {
            return;
        }

        getSupportLoaderManager().destroyLoader(DELETE_LOADER_ID);
        Bundle args = new Bundle();
        try {
            String ids = joinAids(selectedList);
            String apiUrl = ApiUrls.getDeleteCoursePlanUrl();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("cPlanIds", new StringBody(ids, Charset.forName("UTF-8")));
            args.putString("apiUrl", apiUrl);

            getSupportLoaderManager().initLoader(DELETE_LOADER_ID, args, new PptTaskLoaderCallbacks(entity));
            loadingView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins aids with commas and no trailing separator: aids 7, 8, 9 give "7,8,9". An empty list
     * gives an empty string.
     */
    private String joinAids(List<ClassPPT> list) {
        String ids = "";
        for (int i = 0; i < list.size(); i++) {
            ClassPPT ppt = list.get(i);
            if (i == list.size() - 1) {
                ids += ppt.getAid();
            } else {
                ids += ppt.getAid() + ",";
            }
        }
        return ids;
    }

    /**
     * Builds the sort values under keys 0, 1 and 2: the largest and smallest sort among all rows,
     * and the aids in current display order. For example, aids 9, 7, 8 with sorts 1.0, 3.0, 2.0
     * give 3.0, 1.0 and "9,7,8". An empty list gives an empty map.
     */
    private Map buildSortParams(List<ClassPPT> list) {
        Map params = new HashMap<>();

        if (list.isEmpty()) {
            return params;
        }

        double sortMax = list.get(0).getSort();
        double sortMin = list.get(0).getSort();
        String ids = "";


        for (int i = 0; i < list.size(); i++) {
            ClassPPT ppt = list.get(i);
            double sort = ppt.getSort();
            if (sort > sortMax) {
                sortMax = sort;
            }
            if (sort < sortMin) {
                sortMin = sort;
            }
            if (i == list.size() - 1) {
                ids += ppt.getAid();
            } else {
                ids += ppt.getAid() + ",";
            }
        }

        params.put(0, sortMax);
        params.put(1, sortMin);
        params.put(2, ids);

        return params;
    }

    /**
     * Runs only after a completed drag. It posts sortmax, sortmin and cPlanids as taken from
     * buildSortParams, each turned into a string.
     */
    private void submitSort() {
        if (!sortChanged) {
            return;
        }

        getSupportLoaderManager().destroyLoader(SORT_LOADER_ID);
        Bundle args = new Bundle();
        try {

            Map params = buildSortParams(pptList);
            // An empty list leaves nothing to send, so no loader starts and the loading view stays
            // hidden.
            if (params.isEmpty()) {
                return;
            }

            String apiUrl = ApiUrls.getSortCoursePlanUrl();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("sortmax", new StringBody("" + params.get(0), Charset.forName("UTF-8")));
            entity.addPart("sortmin", new StringBody("" + params.get(1), Charset.forName("UTF-8")));
            entity.addPart("cPlanids", new StringBody("" + params.get(2), Charset.forName("UTF-8")));
            args.putString("apiUrl", apiUrl);

            getSupportLoaderManager().initLoader(SORT_LOADER_ID, args, new PptTaskLoaderCallbacks(entity));
            loadingView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消事件处理
        // Only when the screen is closed: a recreated screen reads the list from the sticky event.
        if (isFinishing()) {
            EventBus.getDefault().removeStickyEvent(TaskListEvent.class);
        }
        EventBus.getDefault().unregister(this);
    }


    /**
     * Status 1 shows the server message and leaves the screen. Any other status shows the message
     * and keeps the edited order so the user can try again.
     */
    private void handleSortResult(Result result) {
        if (result.getStatus() == 1) {
            ToastUtils2.showText(this, result.getMessage());
            onBackPressed();
        } else {
            ToastUtils2.showText(this, result.getMessage());
        }
    }


    private void handleDeleteResult(Result result) {
        if (result.getStatus() == 1) {
            // Every row whose aid is in the selection is removed, and the selection is cleared
            // with them, so no deleted aid stays selected.
            Iterator<ClassPPT> iterator = pptList.iterator();
            while (iterator.hasNext()) {
                ClassPPT ppt = iterator.next();
                for (ClassPPT classPPT : selectedList) {
                    if (ppt.getAid() == classPPT.getAid()) {
                        iterator.remove();
                    }
                }
            }
            selectedList.clear();

            ToastUtils2.showText(this, result.getMessage());

            // Redraws after both lists change so no row keeps a stale checked state. updateButtons
            // then greys the delete footer because the selection is now empty.
            adapter.notifyDataSetChanged();
            updateButtons();
        } else {
            ToastUtils2.showText(this, result.getMessage());
        }
    }
}
