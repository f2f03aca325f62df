/*
 * Searches the current course's chapters by keyword and returns the chapter the user taps to the
 * calling activity. search builds a signed search URL and starts a DataLoader under a fixed loader
 * id. The loader's background parser turns the JSON reply into a status, a message and the list of
 * course chapters whose ids match the hits. onLoadFinished then refills the knowledges list that
 * the adapter shows. The course is read from CourseHolder.course in onCreateView, so search has no
 * course to use until the view has been created.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseHolder;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.SearchKnowledge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.gartetor.common.JsonParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.DigestUtil;
import com.gartetor.util.StringUtils2;
import com.gartetor.util.ToastUtils2;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节搜索页，点击结果后返回所选章节
 */
public class CourseKnowledgeFragment extends BaseFragment {
    public static final int TYPE_ALL = 0;

    public static final int TYPE_CHAPTER = 1;

    /**
     * Each search destroys and then re-creates the loader under this id, so at most one search
     * loader exists and it always uses the newest URL bundle.
     */
    private static final int LOADER_ID = 18816;

    //课程知识搜索的页面来源
    private int sourceFrom;

    private Course course;

    private RecyclerView recyclerView;

    private KnowledgeAdapter adapter;

    private TextView emptyTip;

    private View loadingView;

    /**
     * The adapter holds this same list instance, so results are copied into it with clear and
     * addAll rather than replacing it.
     */
    private List<Knowledge> knowledges = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (null != arguments) {
            // Bundle.getInt returns 0 when "from" is absent.
            sourceFrom = arguments.getInt("from");
        }

        // When no course is held, the host activity is finished; search and matchChapters also
        // return early when course is null.
        course = CourseHolder.course;
        if (null == course) {
            getActivity().finish();
        }

        View view = inflater.inflate(R.layout.teacher_knowledge_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.lv_knowledge);
        emptyTip = (TextView) view.findViewById(R.id.tv_empty_list_tip);
        loadingView = view.findViewById(com.gartetor.core.R.id.loading);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new KnowledgeAdapter(getActivity(), knowledges);
        recyclerView.setAdapter(adapter);
        // Tapping a row puts the chosen Knowledge under the "knowledge" extra, sets it as an OK
        // result and closes the host activity.
        adapter.setOnKnowledgeClickListener(new KnowledgeAdapter.OnKnowledgeClickListener() {
            @Override
            public void onKnowledgeClick(Knowledge knowledge) {
                Intent intent = new Intent();
                intent.putExtra("knowledge", knowledge);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Blank keywords and a missing course are ignored without showing the loading view.
     */
    public void search(String keyword) {
        if (StringUtils2.isEmpty(keyword)) {
            return;
        }

        if (null == course) {
            return;
        }

        try {
            loadingView.setVisibility(View.VISIBLE);
            // Without this destroy, initLoader would reuse the existing loader with the old bundle
            // instead of reading the new apiUrl.
            getLoaderManager().destroyLoader(LOADER_ID);

            // The encoded keyword goes into the URL, but the raw keyword goes into the signature
            // below.
            String encodeKeyword = URLEncoder.encode(keyword, "utf-8");
            long t = System.currentTimeMillis();
            // The signature input is "Course", then the raw keyword, today's date as yyyy-MM-dd
            // and the fixed salt, all joined and digested; for keyword "java" the input starts
            // with "Coursejava" followed by the date and the salt.
            String enc = keyword + new SimpleDateFormat("yyyy-MM-dd").format(t) + "YOUR_SIGN_SALT";
            String crc = "Course";
            enc = crc + enc;
            enc = DigestUtil.digest(enc);
            String apiUrl = ApiUrls.getSearchUrl(course.id, encodeKeyword, 0, 10, 100, "Course", enc, 0);
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", apiUrl);
            getLoaderManager().initLoader(LOADER_ID, bundle, new KnowledgeLoaderCallbacks(keyword));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the loader's background thread. For each hit, in server order, it adds every chapter
     * in course.chapterList with an equal id. A hit with no matching chapter is dropped, and a
     * chapter matched by two hits is added twice.
     */
    private List<Knowledge> matchChapters(List<SearchKnowledge> searchKnowledges) {
        List<Knowledge> data = new ArrayList<>();
        if (null == course) {
            return data;
        }

        for (SearchKnowledge searchKnowledge : searchKnowledges) {
            for (Knowledge chapter : course.chapterList) {
                if (StringUtils2.isEqual(searchKnowledge.getId(), chapter.id)) {
                    data.add(chapter);
                }
            }
        }
        return data;
    }

    /**
     * Keeps the keyword of the search that created it so updateView can pass that keyword to the
     * adapter.
     */
    private class KnowledgeLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        private String keyword;

        public KnowledgeLoaderCallbacks(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args);
            loader.setOnCompleteListener(new KnowledgeSearchParser());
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
            // Destroying the loader once its result arrives lets the next search start a fresh
            // loader under the same id.
            getLoaderManager().destroyLoader(LOADER_ID);
            loadingView.setVisibility(View.GONE);
            // A null result only hides the loading view; the list and the empty tip stay as they
            // were.
            if (null != result) {
                // Status 1 is set by KnowledgeSearchParser only when the reply's flag is true; in
                // that case the data is the matched chapter list.
                if (result.getStatus() == 1) {
                    List<Knowledge> data = (List<Knowledge>) result.getData();
                    knowledges.clear();
                    knowledges.addAll(data);
                    updateView();
                } else {
                    // Reached for status 0, and also for any status the parser left unchanged when
                    // the reply could not be parsed.
                    ToastUtils2.showToast(getActivity(), result.getMessage());
                }
            }
        }

        private void updateView() {
            if (knowledges.isEmpty()) {
                emptyTip.setVisibility(View.VISIBLE);
            } else {
                emptyTip.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            // The keyword is handed to the adapter after notifyDataSetChanged.
            adapter.setKeyword(keyword);
        }
    }

    /**
     * Turns the raw reply into a status, a message and matched chapters inside
     * onCompleteInBackground, before the result reaches onLoadFinished.
     */
    private class KnowledgeSearchParser implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            String rawData = result.getRawData();
            // An empty reply leaves the result exactly as the loader produced it.
            if (StringUtils2.isEmpty(rawData)) {
                return;
            }

            try {
                List<SearchKnowledge> searchKnowledges;
                JSONObject jsonObjectRoot = new JSONObject(rawData);
                // optBoolean returns false for a missing flag, so such a reply takes the status 0
                // branch.
                boolean flag = jsonObjectRoot.optBoolean("flag");
                String message = jsonObjectRoot.optString("msg");
                searchKnowledges = new ArrayList<>();
                if (flag) {
                    result.setStatus(1);
                    // optJSONArray returns null if "data" is missing or not an array, which then
                    // yields an empty list.
                    JSONArray json = jsonObjectRoot.optJSONArray("data");
                    if (null != json) {
                        List<SearchKnowledge> data = (List<SearchKnowledge>) JsonParser.getInstance().fromJson(json.toString(), new TypeToken<List<SearchKnowledge>>() {
                        }.getType());
                        if (null != data && !data.isEmpty()) {
                            searchKnowledges.addAll(data);
                        }
                    }
                    List<Knowledge> knowledges = matchChapters(searchKnowledges);
                    result.setData(knowledges);

                } else {
                    result.setStatus(0);
                }
                // The server message is stored for both flag values; the failure branch shows it
                // in a toast.
                result.setMessage(message);
            } catch (JSONException e) {
                // On malformed JSON the status, data and message set before the error remain in
                // the result.
                e.printStackTrace();
            }
        }
    }
}
