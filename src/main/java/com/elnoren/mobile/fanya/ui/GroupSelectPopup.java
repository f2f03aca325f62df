/*
 * Shows a bottom popup where the user picks one of a course's task groups or types a name for a
 * new one, then hands the chosen group to a GroupSelectListener. loadGroups fills the list from
 * ClassTaskCache, preselects the first entry and asks the server which group is current. setCourse
 * and setLoaderManager must be called before any request, because every request reads course.id
 * and runs through the LoaderManager. Three loader ids carry the requests; each finished loader is
 * destroyed and its result is routed by id to a handler that updates selectedGroup and the
 * adapter. A selectedGroup with id -1 marks the footer input as the choice, so OK creates a group
 * instead of confirming one.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.fanya.common.api.FanyaApi;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.fanya.ClassTaskCache;
import com.elnoren.mobile.fanya.TaskGroup;
import com.elnoren.mobile.login.LoginManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class GroupSelectPopup {

    /**
     * One loader id per request kind, and dispatchResult switches on these. Because initLoader
     * reuses a live loader with the same id, each request destroys its id before starting, so new
     * arguments take effect.
     */
    private static final int LOADER_CREATE_GROUP = 0x8801;
    private static final int LOADER_UPDATE_GROUP = 0x8802;
    private static final int LOADER_QUERY_GROUP = 0x8803;

    /**
     * Mode values passed to ApiUrls.getGroupActionUrl. The current-group query uses MODE_ONE,
     * while the confirm request passes a literal 0.
     */
    private static final int MODE_ZERO = 0;
    private static final int MODE_ONE = 1;

    private Context context;

    private PopupWindow popupWindow;
    private SwipeMenuRecyclerView groupList;
    private View loadingView;
    private TextView arrowText;
    private View classListRow;
    private EditText groupNameInput;
    private ImageView selectIcon;

    private TaskGroupAdapter2 adapter;

    private LoaderManager loaderManager;

    /**
     * True while the footer input is the chosen entry. The scroll listener reads it, and clicking
     * a listed group clears it.
     */
    private boolean inputFocused = false;
    private Course course;
    /**
     * Group the adapter highlights through isGroupSelected; a placeholder with id -1 stands for
     * the new-group input.
     */
    private TaskGroup selectedGroup;

    private GroupSelectListener listener;

    public interface GroupSelectListener {

        void onGroupSelected(TaskGroup taskGroup);

        void onDismiss2();

        void onClassListClick();

    }

    /**
     * initView gets the argument directly; the context field is only read later by click and touch
     * handlers, which run after construction.
     */
    public GroupSelectPopup(Context context) {
        initView(context);
        this.context = context;
    }

    public void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pw_activity_setting, null);
        // Both this backdrop view and OK share ButtonClickListener, which tells them apart by view
        // id; a tap here dismisses the popup.
        contentView.findViewById(R.id.emptyView).setOnClickListener(new ButtonClickListener());
        loadingView = contentView.findViewById(R.id.pbWait);
        groupList = contentView.findViewById(R.id.rvGroup);
        groupList.setLayoutManager(new LinearLayoutManager(context));
        Button btnOk = contentView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new ButtonClickListener());
        // header and footer
        View headerView = createHeaderView(context);
        groupList.addHeaderView(headerView);
        View footerView = createFooterView(context);
        groupList.addFooterView(footerView);

        adapter = new TaskGroupAdapter2(context);
        groupList.setAdapter(adapter);
        adapter.setGroupSelectListener(new TaskGroupAdapter2.GroupSelectListener() {

            @Override
            public void onGroupClick(int position, TaskGroup tg) {
                // Choosing a listed group leaves new-group mode: the input stops showing a cursor,
                // its check icon hides, the keyboard closes, and inputFocused is cleared so
                // scrolling no longer pulls focus back.
                selectedGroup = tg;
                adapter.notifyDataSetChanged();
                // 小组列表列表，将添加小组EditText置为非编辑状态
                groupNameInput.setCursorVisible(false);
                selectIcon.setVisibility(View.GONE);
                ActivityUtils.hideSoftInput(context, groupNameInput);
                inputFocused = false;
            }

            @Override
            public boolean isGroupSelected(TaskGroup taskGroup) {
                // Compares ids rather than objects, so a reloaded group object with the same id
                // still shows as selected.
                return selectedGroup.getId() == taskGroup.getId();
            }
        });

        this.groupList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only while the input is the chosen entry, and only once scrolling has settled,
                // focus is handed back to it.
                if (inputFocused && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    groupNameInput.requestFocus();
                }
            }
        });

        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // The backdrop colour comes from the trans_50 resource. With a background set and the
        // window focusable and outside-touchable, a tap outside dismisses it, and every dismissal,
        // including hidePopup, reaches onDismiss2.
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.trans_50));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss2();
                }
            }

        });
        popupWindow.setContentView(contentView);
    }

    /**
     * The header holds the class-list row, passed on to the listener, and the count label that
     * setSelectedCount writes.
     */
    private View createHeaderView(Context context) {
        View headerView = LayoutInflater.from(context).inflate(R.layout.class_activity_setting_header, groupList, false);
        arrowText = headerView.findViewById(R.id.tvArrow);
        classListRow = headerView.findViewById(R.id.rl2ClassList);
        classListRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClassListClick();
                }
            }
        });
        return headerView;
    }

    /**
     * The footer holds the new-group name input and its check icon; touching the input switches to
     * new-group mode.
     */
    private View createFooterView(Context context) {
        View footer = LayoutInflater.from(context).inflate(R.layout.class_activity_setting_footer, groupList, false);
        groupNameInput = footer.findViewById(R.id.etInputGroup);
        selectIcon = footer.findViewById(R.id.ivSelect);
        groupNameInput.setClickable(true);
        groupNameInput.setOnTouchListener(inputTouchListener);
        return footer;
    }

    /**
     * Shows the cached groups at once, with the first one preselected, then asks the server for
     * the current group, whose answer may move the selection. With a null or empty cache,
     * selectedGroup keeps whatever it held before.
     */
    public void loadGroups(Context context) {
        List<TaskGroup> groups = ClassTaskCache.getInstance(context).getGroupList();
        if (groups != null && !groups.isEmpty()) {
            selectedGroup = groups.get(0);
        }
        adapter.setGroups(groups);
        adapter.notifyDataSetChanged();

        requestGroupList(MODE_ONE);
    }

    /**
     * For example, 3 shows "3", while 0 or a negative count shows the no_class_choose text.
     */
    public void setSelectedCount(int selectedCount) {
        if (selectedCount > 0) {
            arrowText.setText(selectedCount + "");
        } else {
            arrowText.setText(R.string.no_class_choose);
        }
    }

    public void setClassListVisible(int visibility) {
        classListRow.setVisibility(visibility);
    }

    public void showPopup(View parent) {
        // Ignored while already showing; each real show registers the window with DialogManager.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            DialogManager.getInstance().register(popupWindow);
        }
    }

    public void hidePopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Starts ClassChooseActivity for a result, copying the given extras into the intent; none of
     * the popup's state is involved.
     */
    public void startGroupActivity(Activity activity, Bundle extra, int requestCode) {
        Intent aboutCourseIntent = new Intent(activity, ClassChooseActivity.class);
        aboutCourseIntent.putExtras(extra);
        ActivityLauncher.startForResult(activity, aboutCourseIntent, requestCode);
    }

    private class ButtonClickListener implements View.OnClickListener {

        public ButtonClickListener() {

        }

        @Override
        public void onClick(View v) {
            // With no group or the id -1 placeholder selected, the trimmed input text names a new
            // group, and an empty name only shows a toast while the popup stays open. Otherwise a
            // mode 0 request is sent for the selected group, and the listener is told and the
            // popup hidden only when a listener is set.
            if (v.getId() == R.id.btnOk) {
                if (selectedGroup == null || selectedGroup.getId() == -1) {// 创建新的小组
                    String groupName = groupNameInput.getText().toString().trim();
                    if (StringUtils2.isEmpty(groupName)) {
                        ToastUtils2.showToast(context, R.string.group_name_not_null);
                        return;
                    }
                    createGroup(groupName);
                } else {
                    requestGroupAction(0);
                    if (listener != null) {
                        listener.onGroupSelected(selectedGroup);
                        hidePopup();
                    }
                }
            } else if (v.getId() == R.id.emptyView) {
                hidePopup();
            }
        }
    }

    private View.OnTouchListener inputTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On ACTION_DOWN an id -1 placeholder becomes the selection, so no listed group stays
            // highlighted. Then the cursor, check icon and keyboard appear, with the caret at the
            // end of the text.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                TaskGroup addGroup = new TaskGroup();
                addGroup.setId(-1);
                selectedGroup = addGroup;
                adapter.notifyDataSetChanged();
                selectIcon.setVisibility(View.VISIBLE);
                groupNameInput.setCursorVisible(true);
                groupNameInput.setSelection(groupNameInput.length());
                groupNameInput.requestFocus();
                ActivityUtils.showSoftInput(context, groupNameInput);
                inputFocused = true;
            }
            // Returning false leaves the touch to the EditText, so its own cursor placement and
            // click handling still run.
            return false;
        }
    };

    /**
     * Does nothing without a loader manager. The form sends name, courseId and, only when the
     * login puid is non-empty, uid, all as UTF-8 parts. The body travels in the callbacks object
     * because onCreateLoader needs it and the Bundle only carries the URL.
     */
    private void createGroup(String name) {
        if (loaderManager == null) {
            return;
        }
        loaderManager.destroyLoader(LOADER_CREATE_GROUP);
        loadingView.setVisibility(View.VISIBLE);

        MultipartEntity entity = new MultipartEntity();
        try {
            StringBody nameBody = new StringBody(name, Charset.forName("UTF-8"));
            entity.addPart("name", nameBody);

            String puid = LoginManager.getInstance(context).getPuid2();
            if (!StringUtils2.isEmpty(puid)) {
                entity.addPart("uid", new StringBody(puid, Charset.forName("UTF-8")));
            }
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("UTF-8")));
            String apiUrl = FanyaApi.getCreateGroupUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", apiUrl);
            loaderManager.initLoader(LOADER_CREATE_GROUP, args, new GroupLoaderCallbacks(entity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the selected group's id with course and puid; the request carries no body, and the
     * loading view shows until dispatchResult hides it.
     */
    private void requestGroupAction(int mode) {
        loaderManager.destroyLoader(LOADER_UPDATE_GROUP);
        loadingView.setVisibility(View.VISIBLE);

        String puid = LoginManager.getInstance(context).getPuid2();
        String courseId = course.id;
        long groupId = selectedGroup.getId();
        String apiUrl = ApiUrls.getGroupActionUrl(mode, courseId, puid, groupId);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaderManager.initLoader(LOADER_UPDATE_GROUP, args, new GroupLoaderCallbacks());
    }

    /**
     * Same request shape with group id 0 and without the loading view; the answer names the
     * current group for handleQueryResult.
     */
    private void requestGroupList(int mode) {
        loaderManager.destroyLoader(LOADER_QUERY_GROUP);

        String puid = LoginManager.getInstance(context).getPuid2();
        String courseId = course.id;
        long groupId = 0;
        String apiUrl = ApiUrls.getGroupActionUrl(mode, courseId, puid, groupId);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        loaderManager.initLoader(LOADER_QUERY_GROUP, args, new GroupLoaderCallbacks());
    }

    private class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        /**
         * Set only by the constructor that createGroup uses; onCreateLoader reads it only for the
         * create id.
         */
        private MultipartEntity requestBody;

        public GroupLoaderCallbacks() {
        }

        public GroupLoaderCallbacks(MultipartEntity requestBody) {
            this.requestBody = requestBody;
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            DataLoader loader;
            if (id == LOADER_CREATE_GROUP) {
                loader = new DataLoader(context, args, requestBody);
            } else {
                loader = new DataLoader(context, args);
            }
            // The background listener parses create responses before they reach onLoadFinished.
            loader.setOnCompleteListener(loadCompleteListener);
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
            dispatchResult(loader, result);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {
            // 无处理
        }

        public void dispatchResult(@NonNull Loader<Result> loader, Result result) {
            // Destroying the finished loader means a later request with the same id builds a fresh
            // loader instead of redelivering this result. The loading view is hidden for every id.
            loaderManager.destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_CREATE_GROUP:
                    handleCreateResult(result);
                    break;
                case LOADER_UPDATE_GROUP:
                    handleUpdateResult(result);
                    break;
                case LOADER_QUERY_GROUP:
                    handleQueryResult(result);
                    break;
            }
        }
    }

    private DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // Runs off the main thread and only for the create id. For example,
            // {"status":1,"id":42,"name":"A"} becomes a TaskGroup named A with id 42 as the result
            // data. Any other status copies just the status and the "messages" text. A body that
            // is not JSON leaves the result as the loader produced it.
            if (id == LOADER_CREATE_GROUP) {
                try {
                    JSONObject jsonObject = new JSONObject(result.getRawData());
                    int status = jsonObject.optInt("status");
                    if (status == 1) {
                        TaskGroup group = new TaskGroup();
                        String message = jsonObject.optString("messages");
                        String name = jsonObject.optString("name");
                        long id2 = jsonObject.optLong("id");
                        group.setName(name);
                        group.setId(id2);
                        result.setStatus(status);
                        result.setMessage(message);
                        result.setData(group);
                    } else {
                        String message = jsonObject.optString("messages");
                        result.setStatus(status);
                        result.setMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void handleCreateResult(Result result) {
        // On status 1 the new group joins the list, becomes the selection and is cached, then goes
        // through the same confirm request as OK. The listener is told and the popup hidden only
        // when a listener is set. Any other status shows the server message.
        if (result.getStatus() == 1) {
            TaskGroup group = (TaskGroup) result.getData();
            adapter.addGroup(group);
            selectedGroup = group; // 当前选中小组
            adapter.notifyDataSetChanged();
            ClassTaskCache.getInstance(context).saveGroup(group);
            requestGroupAction(0);
            if (listener != null) {
                listener.onGroupSelected(selectedGroup);
                hidePopup();
            }
            selectIcon.setVisibility(View.GONE);
        } else {
            ToastUtils2.showMessage(context, result.getMessage());
        }
    }

    private void handleUpdateResult(Result result) {
        String data = result.getRawData();
        // An empty body ends handling at once; a body that is not JSON is printed and skipped.
        if (StringUtils2.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            int status = jsonObject.optInt("status");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleQueryResult(Result result) {
        String data = result.getRawData();
        if (StringUtils2.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            int status = jsonObject.optInt("status");
            // "result" holds the current group id as text, compared against each id written in
            // decimal, so id 42 matches "42". With no match the selection stays as it was, but the
            // list is redrawn either way.
            if (status == 1) {
                String currentGroupId = jsonObject.optString("result");
                List<TaskGroup> groups = adapter.getGroups();
                for (int i = 0; i < groups.size(); i++) {
                    if (StringUtils2.equals("" + groups.get(i).getId(), currentGroupId)) {
                        selectedGroup = groups.get(i); // 当前选中小组
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(GroupSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Must be set before any request, since each one reads course.id.
     */
    public void setCourse(Course course) {
        this.course = course;
    }

    /**
     * createGroup returns quietly without it, while the other requests call it directly.
     */
    public void setLoaderManager(LoaderManager loaderManager) {
        this.loaderManager = loaderManager;
    }
}
