/*
 * Fetches a course's lessons and lists each one as its label and name. onCreateView builds a plain
 * list, reads the "course" argument and restarts a loader on the lesson list URL for the signed-in
 * user's puid2 and the course id. The loader's background step parses the reply into Knowledge
 * objects, and onLoadFinished fills the adapter.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.login.LoginManager;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;

import org.json.JSONObject;

/**
 * The lesson tab of the teacher's lesson list: the lessons of the course (argument "course") from
 * the server's lesson list, each as its label and name.
 */
public class CourseLessonFragment extends BaseFragment {

    private static final int LOADER_LESSONS = 0xf901;

    private ArrayAdapter<String> adapter;

    public static CourseLessonFragment newInstance(Bundle args) {
        CourseLessonFragment fragment = new CourseLessonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // The arguments must hold a "course"; its id goes into the request URL.
        Course course = getArguments().getParcelable("course");
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getLessonListUrl(LoginManager.getInstance(getContext()).getPuid2(), course.id));
        // restartLoader makes every creation of the view send a new request instead of reusing an
        // earlier result.
        getLoaderManager().restartLoader(LOADER_LESSONS, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle args) {
                DataLoader loader = new DataLoader(getContext(), args);
                loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                    @Override
                    public void onCompleteInBackground(Context context, int id, Result result) {
                        try {
                            // The status comes from "status" (0 when absent, through optInt), and
                            // the rows come from the "list" array inside "data", converted to a
                            // Knowledge array.
                            JSONObject json = new JSONObject(result.getRawData());
                            result.setStatus(json.optInt("status"));
                            result.setData(JsonParser.getInstance().fromJson(
                                    json.getJSONObject("data").getJSONArray("list").toString(), Knowledge[].class));
                        } catch (Exception e) {
                            // Any parse error, such as a missing "data" or "list", leaves status
                            // 0, so onLoadFinished shows an empty list.
                            result.setStatus(0);
                        }
                    }
                });
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // The adapter is cleared first so a repeated delivery does not add rows twice; on
                // any status other than 1 the list stays empty.
                adapter.clear();
                if (result.getStatus() == 1) {
                    for (Knowledge lesson : (Knowledge[]) result.getData()) {
                        // A lesson with label "1.2" and name "Review" shows as "1.2 Review".
                        adapter.add(lesson.label + " " + lesson.name);
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
        return listView;
    }
}
