/*
 * Lets the user check resources from those the current user owns in ResourceDao2, optionally only
 * those whose cataid is in the "cataIds" argument, and returns them. onActivityCreated builds the
 * list once from the arguments; the OK button collects the checked rows, capped by limitCount. In
 * LOCAL_SELECT mode the selection goes both to ResourceSelectManager and, as a parcelable list, to
 * the activity result. In SPECIAL_CHAPTER mode the first checked resource is treated as a special:
 * its chapters are fetched on a background thread and handed to the ChapterSelectionHolder
 * callback before the activity closes.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.elnoren.mobile.resource.ChapterSelectionHolder;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectManager;
import com.elnoren.mobile.resource.dao.ResourceDao2;
import com.gartetor.common.JsonParser;
import com.gartetor.util.FileDownloader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks resources from the user's subscriptions (ResourceDao2), optionally only of some cataIds.
 * Returns RESULT_OK with a Bundle extra "data" holding the list "selectedResource".
 */
public class ResourceSelectorFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The "openMode" int is compared with ordinal(), so LOCAL_SELECT is 0 and SPECIAL_CHAPTER is
     * 1; reordering the constants changes what callers' numbers mean.
     */
    public enum OPEN_MODE {
        LOCAL_SELECT, SPECIAL_CHAPTER
    }

    /**
     * Order is priority; titleOf returns the first key present.
     */
    private static final String[] TITLE_KEYS = {"name", "title", "resTitle", "folderName", "appname"};

    /**
     * Holds the filtered resources in row order, so a checked list position is also an index here.
     */
    private final List<Resource> resources = new ArrayList<>();
    private ListView listView;
    /**
     * Read from the arguments in onActivityCreated; 0 or less lets any number of rows through.
     */
    private int limitCount;

    /**
     * Multiple choice with no limit.
     */
    public static Intent createIntent(Context context, int openMode) {
        return createIntent(context, openMode, false);
    }

    public static Intent createIntent(Context context, int openMode, boolean singleChoice) {
        return newSelectIntent(context, openMode, singleChoice, 0);
    }

    /**
     * limitCount 0 means no limit.
     */
    public static Intent newSelectIntent(Context context, int openMode, boolean singleChoice, int limitCount) {
        // The extras set here are the ones onActivityCreated and onClick read back through
        // getArguments.
        Intent intent = new Intent(context, ResourceSelectorFragment.class);
        intent.putExtra("openMode", openMode);
        intent.putExtra("singleChoice", singleChoice);
        intent.putExtra("limitCount", limitCount);
        return ActivityLauncher.buildIntent(context, intent);
    }

    /**
     * Only resources of the given cataIds are offered; title replaces the screen title when set.
     * The last flag has no effect here.
     */
    public static Intent createChapterIntent(Context context, int openMode, boolean singleChoice,
                                             List<String> cataIds, String title, int limitCount,
                                             boolean ignored) {
        Intent intent = newSelectIntent(context, openMode, singleChoice, limitCount);
        // cataIds must not be null, since it is copied into a new ArrayList.
        intent.putStringArrayListExtra("cataIds", new ArrayList<>(cataIds));
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(context);
        // Height 0 with weight 1 makes the list take all space left above the OK button.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button okButton = new Button(context);
        okButton.setText(R.string.resource_select_ok);
        okButton.setOnClickListener(this);
        root.addView(okButton);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing arguments act as an empty bundle: no limit, no title, no category filter and
        // multiple choice.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        limitCount = args.getInt("limitCount", 0);
        if (args.getString("title") != null) {
            getActivity().setTitle(args.getString("title"));
        }
        List<String> cataIds = args.getStringArrayList("cataIds");
        String owner = ApiUrls.getUid(getActivity());
        for (Resource resource : ResourceDao2.getInstance(getActivity()).getByOwner(owner)) {
            // A null cataIds list admits every resource; otherwise the cataid must equal one of
            // the strings.
            if (cataIds == null || cataIds.contains(resource.getCataid())) {
                resources.add(resource);
            }
        }
        List<String> titles = new ArrayList<>();
        for (Resource resource : resources) {
            titles.add(titleOf(resource));
        }
        boolean single = args.getBoolean("singleChoice", false);
        // Single choice still uses the same collection loop in onClick, which then finds at most
        // one checked row.
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), single
                ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, titles));
    }

    @Override
    public void onClick(View v) {
        ArrayList<Resource> selected = new ArrayList<>();
        // The array reports false for unchecked positions and positions never touched, so only
        // checked rows pass.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < resources.size(); i++) {
            // The cap keeps the first checked rows in list order, e.g. limitCount 2 with rows 0, 3
            // and 5 checked selects rows 0 and 3.
            if (checked.get(i) && (limitCount <= 0 || selected.size() < limitCount)) {
                selected.add(resources.get(i));
            }
        }
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // Only the first selected resource is used in chapter mode, and no result is set; with
        // nothing checked, the code falls through and returns an empty list as in local mode.
        if (args.getInt("openMode") == OPEN_MODE.SPECIAL_CHAPTER.ordinal() && !selected.isEmpty()) {
            sendChapters(selected.get(0));
            return;
        }
        // The manager learns of the selection before the result is set and the activity finishes.
        ResourceSelectManager.getInstance().notifyResourcesLoaded(selected);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedResource", selected);
        Intent data = new Intent();
        data.putExtra("data", bundle);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * SPECIAL_CHAPTER: the chapters of the chosen special (the server's list) go to the
     * ChapterSelectionHolder's callback, with the special's key and content.
     */
    private void sendChapters(final Resource special) {
        final Activity activity = getActivity();
        // The special's key is sent as the "ztid" parameter.
        final String url = ApiUrls.buildUrl("getSpecialChapters", "ztid", special.getKey());
        // The network read runs off the UI thread; both outcomes post back to it through the
        // activity captured above.
        new Thread() {
            @Override
            public void run() {
                final List<ChildrenBean> chapters = new ArrayList<>();
                try {
                    JSONObject answer = new JSONObject(FileDownloader.getString(url));
                    // The chapters are the "list" array under "data", mapped to ChildrenBean by
                    // JsonParser.
                    chapters.addAll(Arrays.asList(JsonParser.getInstance().fromJson(
                            answer.getJSONObject("data").getJSONArray("list").toString(), ChildrenBean[].class)));
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure only a toast is shown and the screen stays open, so the user
                    // can try again.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.exception_data_get_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no callback registered the chapters are dropped, but the activity
                        // still finishes.
                        if (ChapterSelectionHolder.getInstance().getCallback() != null) {
                            ChapterSelectionHolder.getInstance().getCallback()
                                    .onChaptersSelected(chapters, special.getKey(), special.getContent());
                        }
                        activity.finish();
                    }
                });
            }
        }.start();
    }

    /**
     * The resource's name from its content JSON, else the name of its kind.
     */
    private static String titleOf(Resource resource) {
        try {
            JSONObject content = new JSONObject(resource.getContent());
            for (String key : TITLE_KEYS) {
                // has() accepts a key whose value is empty, so {"name":"","title":"A"} gives an
                // empty title, unlike ResourceFolderFragment's getTitle.
                if (content.has(key)) {
                    return content.optString(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Used when the content is not a JSON object or holds none of the keys.
        return resource.getCataName();
    }
}
