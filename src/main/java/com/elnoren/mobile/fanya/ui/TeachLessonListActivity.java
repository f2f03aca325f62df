/*
 * Shows a course's lessons and tasks as two pages of a pager that cannot be swiped, switched by
 * two radio buttons, and requests the lesson list for the signed-in user and the course. onCreate
 * needs the launch intent to carry a bundle under args holding a Parcelable course. That bundle,
 * with toolBar set to 2, becomes the arguments of both page fragments. The lesson request runs
 * through a DataLoader whose loader is destroyed as soon as its single result is handled.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.elnoren.fanya.common.api.ApiUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppBaseActivity;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TeachLessonListActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Serves both as the loader id and as the check for which loader finished.
     */
    private static final int LOADER_LESSONS = 39169;

    private Course course;
    private UserInfo user;


    private ViewFlipper viewFlipper;
    private RadioGroup radioGroup;
    private RadioButton leftRadio;
    private RadioButton rightRadio;
    private NoScrollViewPager viewPager;
    private Button leftButton;
    private Button rightButton;

    private CourseTaskFragment courseTaskFragment;
    private CourseLessonFragment courseLessonFragment;

    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("args");
        course = bundle.getParcelable("course");
        // The user's puid and the course id build the lesson list URL, so both must be set before
        // loadLessons runs.
        user = LoginManager.getInstance(this).getUser();
        setContentView(R.layout.activity_course_lesson);
        initViews();
        loadLessons();
        setupPager();
        setupRadioListener();
    }

    private void initViews() {
        viewFlipper = (ViewFlipper) findViewById(R.id.vf_title);
        radioGroup = (RadioGroup) findViewById(R.id.rgContainer);
        leftRadio = (RadioButton) findViewById(R.id.rbtnLeft);
        rightRadio = (RadioButton) findViewById(R.id.rbtnRight);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        leftButton.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);
    }

    private void loadLessons() {
        // Destroyed first so initLoader starts a new request instead of reusing an earlier loader.
        getSupportLoaderManager().destroyLoader(LOADER_LESSONS);
        String lessonsUrl = ApiUrls.getLessonListUrl(user.getPuid(), course.id);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", lessonsUrl);
        getSupportLoaderManager().initLoader(LOADER_LESSONS, bundle, new LessonLoaderCallbacks());
    }

    private void handleLessonResult(Result result) {
        String rawData = result.getRawData();
        // Empty replies are ignored, and a reply that is not JSON is printed and ignored.
        if (StringUtils2.isEmpty(rawData)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(rawData);
            if (obj.optInt("status") == 1) {
                obj.optInt("count");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupPager() {
        Bundle args = getIntent().getBundleExtra("args");
        // Adds toolBar 2 to the args bundle before both fragments are created from it.
        args.putInt("toolBar", 2);
        courseTaskFragment = CourseTaskFragment.newInstance(args);
        courseLessonFragment = CourseLessonFragment.newInstance(args);

        // Page order is lessons at index 0 and tasks at index 1; the radio listener relies on this
        // order.
        fragments.add(courseLessonFragment);
        fragments.add(courseTaskFragment);

        viewPager.setCurrentItem(0, false);
        // Swiping is off, so only the radio buttons change pages.
        viewPager.setNoScroll(true);
        viewPager.setAdapter(new LessonPagerAdapter(getSupportFragmentManager()));
    }

    private void showSecondPage() {
        viewFlipper.setDisplayedChild(1);

    }

    private void setupRadioListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The left radio shows the lessons page; any other checked button shows the tasks
                // page.
                if (group.getCheckedRadioButtonId() == R.id.rbtnLeft) {
                    viewPager.setCurrentItem(0, false);
                } else {
                    viewPager.setCurrentItem(1, false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            onBackPressed();
        }
    }

    class LessonPagerAdapter extends FragmentPagerAdapter {

        public LessonPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private class LessonLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadResult(loader, (Result) data);
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // A loader is created only for the lesson id; any other id returns null.
            if (id == LOADER_LESSONS) {
                return new DataLoader(TeachLessonListActivity.this, args);
            }
            return null;
        }

        public void onLoadResult(Loader<Result> loader, Result data) {
            int id = loader.getId();
            // Destroyed after delivery so a later loadLessons starts fresh.
            getSupportLoaderManager().destroyLoader(id);
            if (id == LOADER_LESSONS) {
                handleLessonResult(data);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }
}
