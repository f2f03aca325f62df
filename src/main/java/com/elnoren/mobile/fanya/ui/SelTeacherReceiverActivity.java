/*
 * Lets the user pick message recipients from a course's teacher list and hands the picks back to
 * the calling screen. onCreate reads the course id and any earlier picks from the intent, builds
 * the views, then starts a loader for the teacher list. The raw JSON reply is parsed into
 * ContactPersonInfo items by ReceiverParseListener, and onTeachersLoaded then refills allTeachers.
 * The picks live in selectedList and are matched by puid; the adapter reads them through
 * SelectionListener and the buttons are redrawn from them. Confirm returns selectedList under
 * "selectedItems" with RESULT_OK.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.fanya.CourseNoticeCCPerson;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelTeacherReceiverActivity extends AppBaseActivity {

    /**
     * One id both starts the loader and routes its results: ReceiverParseListener and handleResult
     * act only when the id matches this value.
     */
    private static final int loaderId = 2305;

    private View loadingView;
    private Button leftButton;
    private Button selectAllButton;
    private Button confirmButton;
    private TextView titleView;

    private SwipeMenuRecyclerView recyclerView;
    private TeacherReceiverAdapter teacherAdapter;

    private UserInfo currentUser;
    private String courseId;

    /**
     * Seeded from the caller's "selectedItems" extra; entries are compared by puid, not by object
     * identity, so passed-in items still match freshly loaded teachers.
     */
    private List<ContactPersonInfo> selectedList = new ArrayList<>();
    /**
     * This same list instance is handed to TeacherReceiverAdapter, so it is cleared and refilled
     * in place rather than replaced.
     */
    private List<ContactPersonInfo> allTeachers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_receiver_teacher);
        currentUser = LoginManager.getInstance(this).getCurrentUser();

        courseId = getIntent().getStringExtra("courseId");
        // The extra may be absent, in which case the selection starts empty.
        ArrayList<ContactPersonInfo> existSelected = getIntent().getParcelableArrayListExtra("selectedItems");
        if (existSelected != null) {
            selectedList.addAll(existSelected);
        }

        initViews();
        // Must run after initViews, because it uses loadingView and the result path uses
        // teacherAdapter.
        loadTeachers();
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);
        selectAllButton = (Button) findViewById(R.id.btnLeft2);
        selectAllButton.setOnClickListener(clickListener);
        confirmButton = (Button) findViewById(R.id.btnRight);
        confirmButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("教师团队");
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.rv_teacher);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        teacherAdapter = new TeacherReceiverAdapter(allTeachers, this);
        recyclerView.setSwipeItemClickListener(swipeItemListener);
        recyclerView.setAdapter(teacherAdapter);
        teacherAdapter.setSelectionListener(adapterListener);
        // At this point allTeachers is still empty, so select-all stays hidden until teachers
        // arrive.
        refreshButtons();
    }

    /**
     * Recomputes every button from the two lists; call it after any change to either. Example: 3
     * picked out of 5 teachers gives a blue confirm reading "OK(3)" and select-all reading "select
     * all".
     */
    private void refreshButtons() {
        selectAllButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
        confirmButton.setVisibility(View.VISIBLE);
        if (allTeachers.isEmpty()) {
            selectAllButton.setVisibility(View.GONE);
        } else {
            selectAllButton.setVisibility(View.VISIBLE);
        }

        if (selectedList.isEmpty()) {
            confirmButton.setText(getResources().getString(R.string.btn_ok));
            confirmButton.setTextColor(getResources().getColor(R.color.gray_999999));
        } else {
            confirmButton.setText(getResources().getString(R.string.btn_ok) + "(" + selectedList.size() + ")");
            confirmButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
        }

        if (isAllSelected()) {
            selectAllButton.setText(getResources().getString(R.string.public_cancel_select_all));
        } else {
            selectAllButton.setText(getResources().getString(R.string.select_all));
        }

    }

    private boolean isAllSelected() {
        // Compares counts only: 4 teachers with 4 picked gives true, and two empty lists also give
        // true.
        return selectedList.size() == allTeachers.size();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLeft:
                    onBackPressed();
                    break;
                case R.id.btnRight:
                    finishWithSelection();
                    break;
                case R.id.btnLeft2:
                    // Toggles between none and all; clearing before addAll keeps each teacher in
                    // the list once.
                    if (isAllSelected()) {
                        selectedList.clear();
                        // Rebinding makes each row ask onCheckSelected again, so the checkboxes
                        // follow the new list.
                        teacherAdapter.notifyDataSetChanged();
                    } else {
                        selectedList.clear();
                        selectedList.addAll(allTeachers);
                        teacherAdapter.notifyDataSetChanged();
                    }
                    refreshButtons();
                default:
                    break;
            }
        }
    };

    private SwipeItemClickListener swipeItemListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // Only flips the row's checkbox; this listener does not touch selectedList itself.
            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.cb_selected);
            if (checkBox != null) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    };

    private TeacherReceiverAdapter.SelectionListener adapterListener = new TeacherReceiverAdapter.SelectionListener() {
        @Override
        public boolean onCheckSelected(ContactPersonInfo info) {
            // The adapter uses this answer to decide whether a row is drawn as checked.
            return isSelected(info);
        }

        @Override
        public void onSelectionChanged(boolean isSelected, ContactPersonInfo info) {
            if (isSelected) {
                selectedList.add(info);
                // RecyclerView throws IllegalStateException if notified while it is computing
                // layout, which can happen when a checkbox changes during binding.
                if (!recyclerView.isComputingLayout()) {
                    teacherAdapter.notifyDataSetChanged();
                }
            } else {
                removeSelected(info);
            }
            refreshButtons();
        }
    };

    /**
     * Removes only the first entry whose puid matches, then stops.
     */
    private void removeSelected(ContactPersonInfo info) {
        Iterator<ContactPersonInfo> itor = selectedList.iterator();
        while (itor.hasNext()) {
            ContactPersonInfo cur = itor.next();
            if (StringUtils2.isEqual(info.getPuid(), cur.getPuid())) {
                itor.remove();
                break;
            }
        }
    }

    private boolean isSelected(ContactPersonInfo info) {
        if (selectedList != null) {
            for (ContactPersonInfo cur : selectedList) {
                if (StringUtils2.isEqual(info.getPuid(), cur.getPuid())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void finishWithSelection() {
        Intent data = new Intent();
        // The cast holds because selectedList is created as an ArrayList in its field initializer.
        data.putParcelableArrayListExtra("selectedItems", (ArrayList<? extends Parcelable>) selectedList);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void loadTeachers() {
        loadingView.setVisibility(View.VISIBLE);
        // Destroying first makes initLoader build a new loader with these args instead of reusing
        // an existing one and its cached result.
        getLoaderManager().destroyLoader(loaderId);
        Bundle b = new Bundle();
        String apiUrl = ApiUrls.getCourseTeachersUrl(courseId);
        b.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(loaderId, b, new TeacherLoaderCallback());
    }

    private class TeacherLoaderCallback implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(SelTeacherReceiverActivity.this, args);
            // Parsing is done in the loader's onCompleteInBackground hook, so by the time
            // onLoadFinished runs the Result already holds the contact list and status.
            loader.setOnCompleteListener(new ReceiverParseListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

        public void handleResult(Loader<Result> loader, Result result) {
            loadingView.setVisibility(View.GONE);
            // The loader is dropped once its result is used, so a later loadTeachers starts clean.
            getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case loaderId:
                    onTeachersLoaded(result);
                    break;
                default:
                    break;
            }
        }

    }

    private void onTeachersLoaded(Result result) {
        // Status 1 is set by parseResult when the JSON "result" field is 1; any other value sets 0
        // and the server message is shown instead.
        if (result.getStatus() == 1) {
            if (result != null) {
                // May be an empty list when the reply had no "data" array.
                List<ContactPersonInfo> dataList = (List<ContactPersonInfo>) result.getData();
                allTeachers.clear();
                allTeachers.addAll(dataList);
                teacherAdapter.notifyDataSetChanged();
                // With teachers loaded, refreshButtons now shows select-all.
                refreshButtons();
            }
        } else {
            ToastUtils2.showMessage(this, result.getMessage());
        }
    }

    // 在后台线程中把返回的教师列表转换为联系人
    private void parseResult(Result result) {
        String jsonString = result.getRawData();
        // On an empty body, and likewise on a JSONException, the result keeps whatever status the
        // loader gave it.
        if (StringUtils2.isEmpty(jsonString)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            int resultCode = jsonObject.optInt("result");
            // Example: {"result":1,"data":[one person]} yields status 1 and one contact;
            // "result":0 yields status 0 and no data.
            if (resultCode == 1) {
                List<ContactPersonInfo> contactPersons = new ArrayList<>();
                result.setStatus(1);

                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (jsonArray != null) {
                    JsonParser parser = JsonParser.getInstance();
                    Type type = new TypeToken<List<CourseNoticeCCPerson>>() {
                    }.getType();
                    List<CourseNoticeCCPerson> ccPersonList = (List<CourseNoticeCCPerson>) parser.fromJson(jsonArray.toString(), type);
                    for (CourseNoticeCCPerson information : ccPersonList) {
                        ContactPersonInfo cp = new ContactPersonInfo();
                        cp.setName(information.getName());
                        // The server uid becomes puid, the key that isSelected and removeSelected
                        // match on.
                        cp.setPuid(information.getUid());
                        cp.setPic(information.getImg());
                        // The login name goes into the schoolname field.
                        cp.setSchoolname(information.getLoginName());
                        contactPersons.add(cp);
                    }
                }
                result.setData(contactPersons);
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class ReceiverParseListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(int id, Result result) {
            // Only this screen's loader id is parsed; other results pass through untouched.
            if (id == loaderId) {
                parseResult(result);
            }
        }
    }

}
