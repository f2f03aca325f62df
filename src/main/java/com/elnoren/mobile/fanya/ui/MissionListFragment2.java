/*
 * Lists the titles of a course's or a class's activities, filtered by state when a "status"
 * argument is given. onCreateView builds a plain ListView with a string adapter and calls refresh.
 * refresh builds the task list URL from the arguments and the current user's puid, then restarts a
 * DataLoader. The loader parses the JSON reply in the background, and onLoadFinished replaces the
 * adapter's titles. refresh can be called again at any time after the view exists to reload.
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
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.login.LoginManager;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * One tab of the old mission board: the class's activities in one state ("status" 0 not started,
 * 1 in progress, 2 finished), by title; with neither, the course's activities.
 */
public class MissionListFragment2 extends BaseFragment {

    private static final int LOADER_MISSIONS = 0xf900;

    /**
     * Null until onCreateView runs; refresh uses that to do nothing before the view exists.
     */
    private ArrayAdapter<String> adapter;

    public static MissionListFragment2 newInstance(Bundle args) {
        MissionListFragment2 fragment = new MissionListFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        refresh();
        return listView;
    }

    /** Loads the tab's activities again. */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        // The arguments must hold "course"; "clazz" may be absent.
        Clazz clazz = getArguments().getParcelable("clazz");
        Course course = getArguments().getParcelable("course");
        // containsKey is checked because state 0 is a real state and getInt would also give 0 for
        // a missing key. So an absent "status" becomes "", while status 0 becomes "0".
        Bundle args = new Bundle();
        // Without a class and a state (the course's task tab) the list is the whole course's.
        args.putString("apiUrl", ApiUrls.getTaskListUrl(course.id, clazz == null ? "" : clazz.id,
                LoginManager.getInstance(getContext()).getPuid2(), "",
                getArguments().containsKey("status") ? String.valueOf(getArguments().getInt("status")) : ""));
        // restartLoader drops any earlier load with the same id, so each call fetches again
        // instead of returning the cached result.
        getLoaderManager().restartLoader(LOADER_MISSIONS, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle args) {
                DataLoader loader = new DataLoader(getContext(), args);
                loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                    @Override
                    public void onCompleteInBackground(Context context, int id, Result result) {
                        // Runs on the loader's background thread. The reply's "result" becomes the
                        // status, and "data" becomes the list of ClassTask, or null when absent.
                        try {
                            JSONObject json = new JSONObject(result.getRawData());
                            JSONArray data = json.optJSONArray("data");
                            result.setStatus(json.optInt("result"));
                            result.setData(data == null ? null : JsonParser.getInstance().fromJson(data.toString(),
                                    new TypeToken<List<ClassTask>>() {
                                    }.getType()));
                        } catch (Exception e) {
                            // Any parse failure ends here with status 0, which onLoadFinished
                            // shows as an empty list.
                            result.setStatus(0);
                        }
                    }
                });
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // Cleared first, so a failed or empty load leaves an empty list instead of the
                // previous titles.
                adapter.clear();
                if (result.getStatus() == 1 && result.getData() != null) {
                    for (ClassTask task : (List<ClassTask>) result.getData()) {
                        adapter.add(task.getTitle());
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }
}
