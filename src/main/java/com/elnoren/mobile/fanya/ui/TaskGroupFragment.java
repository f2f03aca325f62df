/*
 * Lets a user manage a course's task groups: reorder them by dragging, rename, delete or create
 * them, or assign the selected task items to one group, with each change sent to the server
 * through a DataLoader. loadData copies items and groups out of the shared ClassTaskCache.
 * editMode decides whether tapping a row assigns (39169) or renames, and whether the right button
 * opens group creation or saves the order. Every request follows one pattern: destroy the loader
 * id, build a multipart body, init the loader with a TaskGroupLoaderCallbacks holding the target
 * group and name, and show the loading view. onCompleteInBackground copies status and message from
 * the JSON reply into the Result, onLoadResult hides the loading view and dispatches by loader id,
 * and on status 1 each handler updates the cache and marks it changed.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskCache;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.TaskGroup;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.mobeta.android.dslv.DragSortListView;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskGroupFragment extends BaseFragment implements
        View.OnClickListener,
        DataLoader.OnCompleteListener,
        DragSortListView.h {

    /**
     * Request code for CreateTaskGroupActivity; onActivityResult rebuilds the group list only for
     * this code.
     */
    public static final int REQUEST_CREATE_GROUP = 61056;

    /**
     * These ids are also the keys that dispatchLoaderResult and onCompleteInBackground switch on,
     * so each must stay distinct.
     */
    private static final int LOADER_ASSIGN_TASKS = 61328;
    private static final int LOADER_RENAME_GROUP = 61329;
    private static final int LOADER_DELETE_GROUP = 61330;
    private static final int LOADER_SAVE_GROUPS = 61331;
    // 逻辑
    private List<ClassTaskItem> taskItems = new ArrayList<>();
    /**
     * Groups shown in the list and given to the adapter. In modes 39170 and 39171 the first cached
     * group is kept in defaultGroup instead, so index 0 here is the second cached group.
     */
    private List<TaskGroup> taskGroups = new ArrayList<>();
    /**
     * Task items already selected in the cache; collectAids joins their aids for an assignment,
     * and the list is also passed to the adapter.
     */
    private List<ClassTaskItem> classTaskItems = new ArrayList<>();
    ClassTaskCache taskManager;
    private Course course;

    /**
     * Kept out of taskGroups so it is neither listed nor dragged, and put back in front when the
     * order is saved or the cache updated.
     */
    private TaskGroup defaultGroup;

    private String newGroupName;


    // 列表
    private SwipeMenuRecyclerView recyclerView;
    private TaskGroupAdapter adapter;

    /**
     * Lowest and highest positions touched by any finished drag, with -1 meaning no drag yet.
     * Example: a drop from 2 to 5 sets 2..5, and a later drop from 7 to 1 widens the range to
     * 1..7.
     */
    private int rangeStart = -1;
    private int rangeEnd = -1;
    /**
     * Set only when a drag ends at a new position; saveGroups sends nothing while it is false.
     */
    public boolean changed = false;
    private int editMode;

    private View loadingView;

    /**
     * Tracks one drag from start to drop: state 2 records the start position, and state 0 compares
     * that position with the final one.
     */
    private com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener itemStateListener = new com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener() {

        private int fromPosition;

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == 2) {
                fromPosition = viewHolder.getAdapterPosition();
            } else if (actionState == 0) {
                int toPosition = viewHolder.getAdapterPosition();
                // A drop at its start position leaves the changed flag and the range alone, and
                // also skips the host's button refresh.
                if (toPosition == fromPosition) {
                    return;
                }
                changed = true;
                // onItemMove has already swapped the list row by row, so the list order matches
                // the screen; removing and re-adding at the same index keeps that order.
                TaskGroup group = taskGroups.remove(toPosition);
                taskGroups.add(toPosition, group);
                adapter.notifyDataSetChanged();
                // The first drop seeds the range; later drops only widen it.
                if (rangeStart == -1 || rangeEnd == -1) {
                    rangeStart = fromPosition;
                    rangeEnd = toPosition;
                }
                rangeStart = Math.min(rangeStart, fromPosition);
                rangeStart = Math.min(rangeStart, toPosition);
                rangeEnd = Math.max(rangeEnd, fromPosition);
                rangeEnd = Math.max(rangeEnd, toPosition);
            }
            // The cast requires the host to be an EditTaskActivity, which is asked to refresh its
            // buttons on every state change except a drop at the start position.
            EditTaskActivity activity = (EditTaskActivity) getActivity();
            activity.updateButtons();
        }
    };

    // 重置排序
    private com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener itemMoveListener = new com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Each call swaps only the two rows involved, so a drag across several rows ends up as
            // a chain of such swaps.
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();
            Collections.swap(taskGroups, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        // Dismissing a row by swipe does nothing here.
        @Override
        public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {
        }
    };

    /**
     * The delete button asks for confirmation before anything is sent, and the drag handle starts
     * a drag on the RecyclerView.
     */
    private TaskGroupAdapter.Callback adapterCallback = new TaskGroupAdapter.Callback() {
        @Override
        public void onDeleteClick(TaskGroup group, int position) {
            showDeleteDialog(group);
        }

        @Override
        public void onStartDrag(TaskGroupAdapter.Holder holder) {
            recyclerView.startDrag(holder);
        }
    };

    private SwipeItemClickListener swipeClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            TaskGroup group = adapter.getItem(position);
            // In mode 39169 a tap assigns the selected items to the group unless the adapter
            // reports it cannot take them; in any other mode a tap opens the rename dialog.
            if (editMode == 39169) {
                // 分配活动
                if (adapter.canAssign(group)) {
                    assignTasks(group);
                } else {
                    ToastUtils2.showText(getContext(), "活动已在分组内");
                }
            } else {
                // 编辑组名称
                showRenameDialog(group);
            }
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_task_group, null);
        // Arguments are optional. Without them editMode stays 0, which takes the rename and save
        // branches.
        Bundle args = getArguments();
        if (args != null) {
            editMode = args.getInt("editMode");
        }
        // initViews runs first, so the adapter is built around taskGroups before loadData fills
        // it.
        initViews(view);
        loadData();
        return view;
    }

    public void loadData() {
        // The cache is a shared instance, and every success handler writes back into it.
        taskManager = ClassTaskCache.getInstance(getContext());
        course = taskManager.getCourse();
        // 分配之后的所有任务活动
        classTaskItems.clear();
        List<ClassTaskItem> taskIts = taskManager.getSelectedItems();
        if (taskIts != null)
            classTaskItems.addAll(taskIts);
        // 所有任务
        List<ClassTaskItem> taskItems = taskManager.getAllItems();
        // 分组
        List<ClassTaskItem> groupItems = taskManager.getGroupMap().get(ClassTaskCache.KEY_GROUPS);
        // Groups are read only when the cache has at least one task item; otherwise taskGroups
        // keeps its previous contents.
        if (!taskItems.isEmpty()) {
            this.taskItems.addAll(taskItems);
            taskGroups.clear();
            for (ClassTaskItem item : groupItems) {
                taskGroups.add(item.getTaskGroup());
            }
            // In these two modes the first cached group becomes defaultGroup and is left out of
            // the list.
            if (editMode == 39170 || editMode == 39171) {
                // 取出默认组
                defaultGroup = taskGroups.remove(0);
            }
        }
    }

    private void initViews(View view) {
        loadingView = view.findViewById(R.id.viewLoading);

        recyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.listView);

        // The adapter gets the taskGroups list itself; every later change goes through that list
        // and is followed by a notify call.
        adapter = new TaskGroupAdapter(getContext(), taskGroups);

        adapter.setCallback(adapterCallback);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnItemMoveListener(itemMoveListener);
        recyclerView.setOnItemStateChangedListener(itemStateListener);
        recyclerView.setSwipeItemClickListener(swipeClickListener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setEditMode(editMode);
        adapter.setClassTaskItems(classTaskItems);
    }

    /**
     * Deletion starts only after the positive button. The group is removed from the list by the
     * request's success handler, not by the dialog.
     */
    private void showDeleteDialog(final TaskGroup group) {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage("删除此分组，组下的活动会移动到未分组，确认删除？");
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 删除活动分组
                deleteGroup(group);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // btnLeft closes the host without saving. btnRight creates a group in mode 39169 and saves
        // the order in any other mode.
        if (vId == R.id.btnLeft) {
            getActivity().finish();
        } else if (vId == R.id.btnRight) {
            if (editMode == 39169) {
                openCreateGroup();
            } else {
                saveGroups();
            }
        }
    }

    // 保存分组
    void saveGroups() {
        // Nothing is sent unless a drag moved a group.
        if (!changed)
            return;
        // initLoader reuses a live loader with the same id and ignores the new args and callbacks,
        // so the old loader is destroyed first to force a fresh request.
        getLoaderManager().destroyLoader(LOADER_SAVE_GROUPS);
        Bundle args = new Bundle();
        MultipartEntity entity = new MultipartEntity();
        try {
            // The order sent is the list order with defaultGroup first. For default id 5 and
            // groups 8 then 3, the part is {"data":[{"id":5},{"id":8},{"id":3}]}.
            List<TaskGroup> groupList = new ArrayList<>();
            groupList.add(defaultGroup);
            groupList.addAll(taskGroups);
            JSONArray array = new JSONArray();
            for (TaskGroup group : groupList) {
                JSONObject tmpObj = new JSONObject();
                tmpObj.put("id", group.getId());
                array.put(tmpObj);
            }
            JSONObject obj = new JSONObject();
            obj.put("data", array);
            entity.addPart("data", new StringBody(obj.toString(), Charset.forName("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        args.putString("apiUrl", ApiUrls.getSaveGroupOrderUrl());
        // Save passes no group and an empty name because onSaveResult uses neither.
        getLoaderManager().initLoader(LOADER_SAVE_GROUPS, args, new TaskGroupLoaderCallbacks(entity, null, ""));
        loadingView.setVisibility(View.VISIBLE);
    }

    // 新建分组
    void openCreateGroup() {
        Intent intent = new Intent(getContext(), CreateTaskGroupActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("course", course);
        intent.putExtras(extras);
        startActivityForResult(intent, REQUEST_CREATE_GROUP);
    }

    // 删除分组
    private void deleteGroup(TaskGroup group) {
        // Only the group id is sent. The group itself travels on the callbacks so onDeleteResult
        // knows which row to remove.
        getLoaderManager().destroyLoader(LOADER_DELETE_GROUP);
        Bundle args = new Bundle();
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("id", new StringBody("" + group.getId(), Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        args.putString("apiUrl", ApiUrls.getDeleteGroupUrl());
        getLoaderManager().initLoader(LOADER_DELETE_GROUP, args, new TaskGroupLoaderCallbacks(entity, group, ""));
        loadingView.setVisibility(View.VISIBLE);
    }

    // 分配活动
    private void assignTasks(TaskGroup group) {
        getLoaderManager().destroyLoader(LOADER_ASSIGN_TASKS);
        Bundle args = new Bundle();
        MultipartEntity entity = new MultipartEntity();
        try {
            // aids is the comma list from collectAids, and planId is the target group's id.
            entity.addPart("aids", new StringBody(collectAids(), Charset.forName("UTF-8")));
            entity.addPart("planId", new StringBody("" + group.getId(), Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        args.putString("apiUrl", String.format(ApiUrls.getJoinGroupUrl()));
        getLoaderManager().initLoader(LOADER_ASSIGN_TASKS, args, new TaskGroupLoaderCallbacks(entity, group, ""));
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Joins the aids of all selected items with commas and no trailing comma: aids 11, 12 and 13
     * give "11,12,13", and no items give an empty string.
     */
    private String collectAids() {
        String aids = "";
        for (int i = 0; i < classTaskItems.size(); i++) {
            ClassTask classTask = classTaskItems.get(i).getClassTask();
            if (i == classTaskItems.size() - 1) {
                aids += classTask.getAid();
            } else {
                aids += (classTask.getAid() + ",");
            }
        }
        return aids;
    }

    // 重命名活动组
    private void renameGroup(TaskGroup group, String name) {
        // The new name travels both in the body and on the callbacks, so onRenameResult applies it
        // locally only after the server accepts it.
        getLoaderManager().destroyLoader(LOADER_RENAME_GROUP);
        Bundle args = new Bundle();
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("id", new StringBody("" + group.getId(), Charset.forName("UTF-8")));
            entity.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        args.putString("apiUrl", String.format(ApiUrls.getRenameGroupUrl()));
        getLoaderManager().initLoader(LOADER_RENAME_GROUP, args, new TaskGroupLoaderCallbacks(entity, group, name));
        loadingView.setVisibility(View.VISIBLE);
    }

    // 显示编辑活动组名Dialog
    private void showRenameDialog(final TaskGroup group) {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage("编辑分组名称");
        View renameView = LayoutInflater.from(getContext()).inflate(R.layout.mission_group_et, null);
        final EditText nameInput = (EditText) renameView.findViewById(R.id.et_name);
        nameInput.setText(group.getName());
        // Places the cursor after the current name.
        nameInput.setSelection(nameInput.length());
        dialog.setCustomView(renameView);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is sent exactly as typed, even when it is empty.
                newGroupName = nameInput.getText().toString();
                renameGroup(group, newGroupName);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void a_(int from, int to) {
        if (from == to)
            return;
        ClassTaskItem item = taskItems.remove(from);
        taskItems.add(to, item);
        adapter.notifyDataSetChanged();
    }

    /**
     * Routes a finished request by loader id to its handler. Each handler treats status 1 as
     * success and otherwise only shows the server message.
     */
    private void dispatchLoaderResult(int loaderId, Result result, TaskGroup group, String text) {
        switch (loaderId) {
            case LOADER_ASSIGN_TASKS:
                onAssignResult(result, group);
                break;
            case LOADER_RENAME_GROUP:
                onRenameResult(result, group, text);
                break;
            case LOADER_DELETE_GROUP:
                onDeleteResult(result, group);
                break;
            case LOADER_SAVE_GROUPS:
                onSaveResult(result);
                break;
        }
    }

    private void onSaveResult(Result result) {
        // On success the cache gets defaultGroup plus the new order, and the host finishes with
        // RESULT_OK.
        if (result.getStatus() == 1) {
            ToastUtils2.showText(getContext(), result.getMessage());
            taskManager.updateGroups(defaultGroup, taskGroups);
            taskManager.setChanged(true);
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            ToastUtils2.showText(getContext(), result.getMessage());
        }
    }

    private void onDeleteResult(Result result, TaskGroup group) {
        if (result.getStatus() == 1) {
            // Matches by id rather than by object identity, and removes only the first match.
            Iterator<TaskGroup> iterator = taskGroups.iterator();
            while (iterator.hasNext()) {
                TaskGroup tmpGrp = iterator.next();
                if (tmpGrp.getId() == group.getId()) {
                    iterator.remove();
                    break;
                }
            }
            taskManager.updateGroups(defaultGroup, taskGroups);
            taskManager.setChanged(true);
            adapter.notifyDataSetChanged();
            ToastUtils2.showText(getContext(), result.getMessage());
        } else {
            ToastUtils2.showText(getContext(), result.getMessage());
        }
    }

    private void onRenameResult(Result result, TaskGroup group, String name) {
        if (result.getStatus() == 1) {
            for (TaskGroup tmp : taskGroups) {
                if (tmp.getId() == group.getId()) {
                    tmp.setName(name);
                    break;
                }
            }
            // The cache is refreshed from the local list, so the new name must be set on the list
            // entry first.
            taskManager.updateGroups(defaultGroup, taskGroups);
            // Sets the cache's changed flag to true here, like the delete and assign paths.
            taskManager.setChanged(true);
            adapter.notifyDataSetChanged();
            ToastUtils2.showText(getContext(), result.getMessage());
        } else {
            ToastUtils2.showText(getContext(), result.getMessage());
        }
    }

    private void onAssignResult(Result result, TaskGroup group) {
        if (result.getStatus() == 1) {
            // The cache moves the selected items into the group, and then the host closes with
            // RESULT_OK.
            taskManager.assignToGroup(group);
            taskManager.setChanged(true);
            ToastUtils2.showText(getContext(), result.getMessage());
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            ToastUtils2.showText(getContext(), result.getMessage());
        }
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        // Called by DataLoader with the raw reply. With no raw data, the Result's status and
        // message are left as the loader set them.
        if (StringUtils2.isEmpty(result.getRawData())) {
            return;
        }
        switch (id) {
            case LOADER_RENAME_GROUP:
            case LOADER_ASSIGN_TASKS:
            case LOADER_DELETE_GROUP:
            case LOADER_SAVE_GROUPS:
                parseRawResult(result);
                break;
        }
    }

    /**
     * Missing status or messages fields become 0 and an empty string through optInt and optString.
     * Malformed JSON is printed and leaves the Result unchanged.
     */
    private void parseRawResult(Result result) {
        try {
            JSONObject date = new JSONObject(result.getRawData());
            int status = date.optInt("status");
            String message = date.optString("messages");
            result.setStatus(status);
            result.setMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Group creation is offered only in mode 39169, where loadData also keeps the first group
        // in the list, so rebuilding from every cached group matches that layout.
        if (requestCode == REQUEST_CREATE_GROUP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClassTaskCache cache = ClassTaskCache.getInstance(getContext());
                Map<String, List<ClassTaskItem>> groupMap = cache.getGroupMap();
                List<ClassTaskItem> taskItems = groupMap.get(ClassTaskCache.KEY_GROUPS);
                if (taskItems != null) {
                    taskGroups.clear();
                    for (ClassTaskItem item : taskItems) {
                        taskGroups.add(item.getTaskGroup());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Per-request callbacks that carry the body into the DataLoader and bring the target group and
     * name back to the result handlers.
     */
    private class TaskGroupLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private MultipartEntity entity;
        private TaskGroup group;
        private String name;

        @Override
        public void onLoadFinished(@NonNull Loader loader, Object data) {
            onLoadResult(loader, (Result) data);
        }

        public TaskGroupLoaderCallbacks(MultipartEntity entity, TaskGroup group, String name) {
            this.entity = entity;
            this.group = group;
            this.name = name;
        }

        @Override
        @NonNull
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            // The fragment registers as completion listener so onCompleteInBackground can turn the
            // raw reply into a status and message.
            DataLoader loader = new DataLoader(getContext(), args, entity);
            loader.setOnCompleteListener(TaskGroupFragment.this);
            return loader;
        }

        public void onLoadResult(@NonNull Loader<Result> loader, Result data) {
            // The loader is destroyed once its result arrives so the same id can start a new
            // request later; then the loading view is hidden and the result dispatched.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            dispatchLoaderResult(loader.getId(), data, group, name);
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {
        }
    }

}
