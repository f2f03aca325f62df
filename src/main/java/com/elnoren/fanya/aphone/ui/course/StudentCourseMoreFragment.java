/*
 * Shows a student's course page: a menu header whose entries open related screens, above a list of
 * content rows loaded from the course-detail API. newInstance stores the clazz and course in the
 * arguments, onCreate reads them back, and onCreateView builds the menu and starts the load only
 * when both are present. The JSON is parsed into Content rows on the loader's background thread
 * inside loadCompleteListener, and CourseLoaderCallbacks.deliverResult then refills contentList on
 * the main thread. contentList is the same list instance the adapter draws from, so every update
 * is made in place and followed by notifyDataSetChanged.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.fanya.aphone.AphoneLauncher;
import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Content;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.StudentCourseDetail;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.fanya.ui.StudentResourceActivity;
import com.elnoren.mobile.group.branch.AppLauncher;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentCourseMoreFragment extends BaseFragment {
    private static final String LOG_TAG = "x";

    /**
     * Key used to create, destroy and recognise the course-detail loader; onCreateLoader returns
     * null for any other id.
     */
    private static final int LOADER_ID = 31111;

    /**
     * Set only in onCreate from the arguments; the open methods and loadContent dereference clazz,
     * clazz.course and course without checks, relying on onCreateView having returned early when
     * either is null.
     */
    private Clazz clazz;
    private Course course;
    /**
     * Assigned in setupRecyclerView, so openClazzInfo can use it only after the view is built,
     * which holds because the menu that calls it is created there too.
     */
    private AphoneLauncher courseHelper;

    private StudentCourseContentAdapter contentAdapter;

    /**
     * The adapter holds this exact instance, so the field must never be reassigned, or later loads
     * would fill a list the adapter no longer shows.
     */
    private List<Content> contentList = new ArrayList<>();

    /**
     * The keys "clazz" and "course" must match the ones onCreate reads back.
     */
    public static StudentCourseMoreFragment newInstance(Clazz clazz, Course course) {
        StudentCourseMoreFragment f = new StudentCourseMoreFragment();

        Bundle b = new Bundle();
        b.putParcelable("clazz", clazz);
        b.putParcelable("course", course);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // With no arguments at all, clazz and course stay null, no toast is shown, and
        // onCreateView returns the bare layout.
        if (null != args) {
            clazz = args.getParcelable("clazz");
            course = args.getParcelable("course");

            // The activity is finished, yet onCreateView can still run with a null clazz or
            // course, so onCreateView checks them again before using them.
            if (null == clazz || null == course) {
                ToastUtils2.showToast(getContext(), "参数错误");
                getActivity().finish();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_student_course_more, container, false);
        // In that case no menu is built and no loader is started.
        if (null == clazz || null == course) return rootView;

        setupRecyclerView(rootView);
        loadContent();

        return rootView;
    }

    private void setupRecyclerView(View rootView) {
        courseHelper = AphoneLauncher.getInstance();

        SwipeMenuRecyclerView recyclerView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.content_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        CourseMenuView menuView = new CourseMenuView(getContext());
        menuView.setOnClickListener(menuListener);
        menuView.initItems();

        // Menu items depend on the Q&A type, mirror courses and the clazz chat
        if (1 == clazz.isthirdaq)
            menuView.applyThirdAq();
        else
            menuView.applyDefaultAq();

        // The menu variant is picked from two flags, for example a mirror course whose clazz has
        // an empty chatid gets applyMirror, applyMirrorExtras and applyWithoutChat, while a
        // non-mirror course always gets applyWithChat whatever its chatid.
        if (1 == course.isMirror) {
            menuView.applyMirror();
            menuView.applyMirrorExtras();

            if (StringUtils2.isEmpty(clazz.chatid))
                menuView.applyWithoutChat();
            else
                menuView.applyWithChat();
        } else {
            menuView.applyWithChat();
            menuView.applyNormal();
            menuView.applyNormalExtras();
        }

        // As a header view the menu sits above the content rows and scrolls with them.
        recyclerView.addHeaderView(menuView);

        contentAdapter = new StudentCourseContentAdapter(getActivity(), contentList);
        recyclerView.setAdapter(contentAdapter);
    }

    private CourseMenuView.OnMenuClickListener menuListener = new CourseMenuView.OnMenuClickListener() {
        @Override
        public void onQuestionsClick() {
            openQuestions();
        }

        @Override
        public void onBranchClick() { // bbs
            openBranch();
        }

        @Override
        public void onClazzInfoClick() { // 班级
            openClazzInfo();
        }

        @Override
        public void onDiscussionClick() {
            openDiscussion();
        }

        @Override
        public void onResourcesClick() { // 资料
            openResources();
        }

        @Override
        public void onWebViewerClick() {
            openWebViewer();
        }
    };

    private void openWebViewer() {
        // The course id comes from clazz.course, not the course field, so clazz.course must be
        // set.
        String url = String.format(ApiUrls.getWebViewerUrl(), clazz.course.id);

        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(url);
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openResources() {
        Intent intent = new Intent(getContext(), StudentResourceActivity.class);
        Bundle b = new Bundle();
        // Opens the resource list at page 1 with an empty search key and root id, which covers the
        // whole course.
        b.putInt("pageIndex", 1);
        b.putString("courseId", clazz.course.id);
        b.putString("searchKey", "");
        b.putString("rootId", "");
        intent.putExtras(b);
        startActivity(intent);
    }

    private void openDiscussion() {
        // getCurrentUser is dereferenced directly, so a user must be logged in; the local
        // courseHelper shadows the field.
        String uid = LoginManager.getInstance(getActivity()).getCurrentUser().getPuid();
        AphoneLauncher courseHelper = AphoneLauncher.getInstance();
        String url = ApiUrls.getDiscussionUrl(clazz.id, course.id, uid, "s");
        courseHelper.openWebPage((Context) getActivity(), "", 2, url);
    }

    private void openBranch() {
        startActivity(AppLauncher.createIntent(getContext(), null, clazz.bbsid, null, course.id, 1, 0, new ArrayList()));
    }

    private void openQuestions() {
        String url = String.format(ApiUrls.getQuestionsUrl(), clazz.course.id);

        WebViewerParams params = new WebViewerParams();
        params.setTitle("答疑");
        params.setUseClientTool(2);
        params.setUrl(url);
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openClazzInfo() {
        if (null != clazz)
            courseHelper.openClazz(getActivity(), clazz, false);
    }

    private void loadContent() {
        // initLoader would reuse an existing loader with this id along with its old result, so the
        // loader is destroyed first to force a fresh request with the new URL.
        getLoaderManager().destroyLoader(LOADER_ID);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getCourseDetailUrl(clazz.course.id, clazz.id));
        getLoaderManager().initLoader(LOADER_ID, args, new CourseLoaderCallbacks());
    }

    private DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // A blank body returns early and leaves the Result's status as the loader set it.
            if (StringUtils2.isBlank(result.getRawData())) return;
            try {
                List<Content> dataList = new ArrayList<>();
                JSONObject object = new JSONObject(result.getRawData());

                // Expects a body shaped like {"status": true, "data": [...]}, and on a false
                // status copies "msg" into the message that deliverResult shows as a toast.
                if (object.optBoolean("status")) {
                    JSONArray array = object.optJSONArray("data");
                    // When status is true but "data" is missing, status is not set to 1, so
                    // deliverResult does not refresh the list.
                    if (null != array) {
                        String rawData = array.toString();
                        List<StudentCourseDetail> detailList = JsonParser.getInstance().fromJson(rawData, new TypeToken<List<StudentCourseDetail>>() {
                        }.getType());
                        // Each detail becomes a label row followed by its subtitle rows, for
                        // example A with subtitles s1 and s2, then B with none, gives A, s1, s2,
                        // B.
                        for (StudentCourseDetail detail : detailList) {
                            Content content = new Content();
                            // The item type is stored as the enum ordinal, so reordering
                            // Content.ItemType changes the value the adapter sees.
                            content.setItemType(Content.ItemType.ITEM_LABEL.ordinal());
                            content.setLeft(detail.getTitle());
                            content.setRight(detail.getRight());
                            dataList.add(content);

                            if (null != detail.getSubtitle() && !detail.getSubtitle().isEmpty())
                                dataList.addAll(detail.getSubtitle());
                        }

                        result.setStatus(1);
                        result.setData(dataList);
                    }

                } else {
                    result.setMessage(object.optString("msg"));
                    result.setStatus(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Declared with the raw LoaderCallbacks type, so onLoadFinished receives an Object and casts
     * it to Result.
     */
    private class CourseLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID) {
                DataLoader loader = new DataLoader(getActivity(), args);
                loader.setOnCompleteListener(loadCompleteListener);
                return loader;

            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void deliverResult(Loader<Result> loader, Result result) {
            // Each loader is destroyed once its result is handled, so a later loadContent call
            // always starts a new one.
            getLoaderManager().destroyLoader(loader.getId());

            if (result.getStatus() == 1) {
                // The data is the List<Content> stored in onCompleteInBackground; status 1 is only
                // set together with that list.
                List<Content> list = (List<Content>) result.getData();
                // The list is cleared before the rows are added, so a repeated load does not
                // duplicate them.
                contentList.clear();
                contentList.addAll(list);
                contentAdapter.notifyDataSetChanged();

            } else {
                // The message is the server's "msg" when status was false, and whatever the loader
                // left in the Result otherwise.
                ToastUtils2.showToast(getContext(), result.getMessage());
            }
        }
    }
}
