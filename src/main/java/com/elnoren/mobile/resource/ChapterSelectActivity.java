/*
 * Builds a two-step chapter picker in code, with one ListView and a hidden OK button. The list
 * first shows the current user's stored resources of cataid 100000002 that
 * ResourceUtils.parseCourse can read. A tap stores the chosen course and fetches its lesson list
 * on a background thread. The same ListView is then refilled in multiple-choice mode and the
 * button appears. Pressing it hands the checked lessons and the course to SelectionHolder's
 * callback and closes the screen.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.fanya.ui.SelectionHolder;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.dao.ResourceDao2;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.JsonParser;
import com.gartetor.util.FileDownloader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks chapters of one of the user's courses: first the course (the user's course resources),
 * then its chapters (the server's lesson list); the choice goes to SelectionHolder's callback.
 */
public class ChapterSelectActivity extends BaseActivity2 {

    /**
     * Row i of the first adapter is courses.get(i), because a name is added to the adapter only
     * when its course is added here.
     */
    private final List<Course> courses = new ArrayList<>();
    /**
     * Row i of the lesson adapter is knowledges.get(i); onChaptersChosen relies on this to map
     * checked positions back to lessons.
     */
    private final ArrayList<Knowledge> knowledges = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private Button okButton;
    /**
     * Stays null while the course list is showing; once set, taps on lesson rows no longer start a
     * load.
     */
    private Course course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        // Height 0 with weight 1 lets the list take all the space the button leaves at the bottom.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        okButton = new Button(this);
        okButton.setText(R.string.resource_select_ok);
        // Shown only after the lesson list replaces the course list.
        okButton.setVisibility(View.GONE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChaptersChosen();
            }
        });
        root.addView(okButton);
        setContentView(root);
        setTitle(R.string.attach_course_chapter);

        UserInfo user = LoginManager.getInstance(this).getCurrentUser();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // Resources that parseCourse returns null for are skipped, so they never get a row.
        for (Resource res : ResourceDao2.getInstance(this).getByOwnerAndCata(user.getId(), "100000002")) {
            Course c = ResourceUtils.parseCourse(res);
            if (c != null) {
                courses.add(c);
                adapter.add(c.name);
            }
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (course == null) {
                    loadChapters(courses.get(position));
                }
            }
        });
    }

    private void loadChapters(final Course chosen) {
        // Set before the download starts, so a second tap during the load is ignored by the item
        // click check.
        course = chosen;
        final String url = ApiUrls.getLessonListUrl(LoginManager.getInstance(this).getCurrentUser().getPuid(), chosen.id);
        new Thread() {
            @Override
            public void run() {
                // Filled on the worker thread and read on the UI thread. Any exception (network, a
                // missing data or list key) leaves it empty, and the screen still switches to an
                // empty lesson list.
                final List<Knowledge> list = new ArrayList<>();
                try {
                    JSONObject answer = new JSONObject(FileDownloader.getString(url));
                    Knowledge[] items = JsonParser.getInstance().fromJson(
                            answer.getJSONObject("data").getJSONArray("list").toString(), Knowledge[].class);
                    for (Knowledge k : items) {
                        list.add(k);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        knowledges.addAll(list);
                        // A new adapter is needed for the multiple-choice row layout, which draws
                        // a check mark per row.
                        adapter = new ArrayAdapter<>(ChapterSelectActivity.this,
                                android.R.layout.simple_list_item_multiple_choice);
                        for (Knowledge k : list) {
                            // Row text is the label and the name joined by a space, e.g. label
                            // "1.2" and name "Cells" give "1.2 Cells".
                            adapter.add(k.label + " " + k.name);
                        }
                        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        listView.setAdapter(adapter);
                        okButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        }.start();
    }

    private void onChaptersChosen() {
        ArrayList<Knowledge> chosen = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // Iterates over knowledges rather than the checked array, so positions outside the lesson
        // list are never read.
        for (int i = 0; i < knowledges.size(); i++) {
            if (checked.get(i)) {
                chosen.add(knowledges.get(i));
            }
        }
        // With no callback registered, the choice is dropped and the screen still closes.
        if (SelectionHolder.getInstance().getCallback() != null) {
            SelectionHolder.getInstance().getCallback().onSelected(course, chosen);
        }
        finish();
    }
}
