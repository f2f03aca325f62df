/*
 * Turns the host activity's ChatCourseInfo into the Course, Clazz and "status" arguments of the
 * parent task list. Each refresh also restarts a loader for the class's task counts: it parses the
 * JSON in the background into a MissionStatusBean and, back on the main thread, hands it to the
 * listener or shows the server message.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.bean.MissionStatusBean;
import com.elnoren.mobile.fanya.ui.MissionListFragment2;
import com.elnoren.mobile.login.LoginManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ToastUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One tab of a course chat's task list: the tasks of the chat's class ("chatCourseInfo" of the
 * host activity) in progress ("type" 1) or finished ("type" 2). With a listener, it also asks
 * for the class's task counts, {"status":1,"data":[{"status":1,"count":"3"},...]}, and hands on
 * those of both states.
 */
public class MissionListFragment extends MissionListFragment2 {

    /**
     * restartLoader with this same id drops any earlier counts request, so only the latest refresh
     * delivers.
     */
    private static final int LOADER_COUNTS = 0xf901;

    public interface MissionStatusListener {
        void onMissionStatusLoaded(MissionStatusBean statusBean);
    }

    private MissionStatusListener missionStatusListener;
    private Course course;
    private Clazz clazz;

    public static MissionListFragment newInstance(Bundle args) {
        MissionListFragment fragment = new MissionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be set before refresh, otherwise no counts are requested.
     */
    public void setMissionStatusListener(MissionStatusListener listener) {
        missionStatusListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the host activity's intent, not from this fragment's arguments.
        ChatCourseInfo courseInfo = getActivity().getIntent().getParcelableExtra("chatCourseInfo");
        course = new Course();
        clazz = new Clazz();
        // Without course info the default Course and Clazz still go into the arguments.
        if (courseInfo != null) {
            course.id = courseInfo.getCourseid();
            // Role 1 for a teacher, 0 otherwise; it also goes into the counts URL.
            course.role = courseInfo.isTeacher() ? 1 : 0;
            clazz.id = courseInfo.getClassid();
        }
        // Written into the arguments given to newInstance, which must not be null.
        getArguments().putParcelable("course", course);
        getArguments().putParcelable("clazz", clazz);
        // The tab's "type" becomes "status", e.g. type 2 gives status 2 for finished tasks.
        getArguments().putInt("status", getArguments().getInt("type"));
    }

    @Override
    public void refresh() {
        super.refresh();
        if (missionStatusListener == null || course == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getMissionCountsUrl(course.id, clazz.id,
                LoginManager.getInstance(getContext()).getPuid2(), course.role));
        getLoaderManager().restartLoader(LOADER_COUNTS, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle args) {
                DataLoader loader = new DataLoader(getContext(), args);
                loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                    @Override
                    public void onCompleteInBackground(Context context, int id, Result result) {
                        try {
                            JSONObject json = new JSONObject(result.getRawData());
                            result.setStatus(json.optInt("status"));
                            result.setMessage(json.optString("messages"));
                            // A state missing from "data" keeps "0"; e.g.
                            // [{"status":1,"count":"3"}] gives underWay "3", finished "0".
                            String underWay = "0";
                            String finished = "0";
                            JSONArray data = json.optJSONArray("data");
                            for (int i = 0; data != null && i < data.length(); i++) {
                                JSONObject item = data.optJSONObject(i);
                                // A later entry with the same status overwrites an earlier one.
                                if (item.optInt("status") == 1) {
                                    underWay = item.optString("count");
                                } else if (item.optInt("status") == 2) {
                                    finished = item.optString("count");
                                }
                            }
                            result.setData(new MissionStatusBean(underWay, finished));
                        } catch (Exception e) {
                            result.setStatus(0);
                        }
                    }
                });
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                if (result.getStatus() == 1) {
                    missionStatusListener.onMissionStatusLoaded((MissionStatusBean) result.getData());
                } else if (getContext() != null) {
                    ToastUtils2.showToast(getContext(), result.getMessage());
                }
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }
}
