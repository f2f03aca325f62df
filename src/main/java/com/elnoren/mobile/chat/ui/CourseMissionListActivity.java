/*
 * Shows course missions in two MissionListFragment pages, type 1 and type 2, held in a
 * NoScrollViewPager with setNoScroll(true) and switched by a radio group. Each radio change moves
 * the pager and refreshes the page now shown. onMissionStatusLoaded puts the status counts on both
 * radio labels and hides the loading view that initViews made visible.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.MissionStatusBean;
import com.elnoren.mobile.group.ui.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程任务列表Activity
 */
public class CourseMissionListActivity extends BaseActivity implements View.OnClickListener, MissionListFragment.MissionStatusListener {

    private TextView leftButton;
    private TextView rightButton;
    private RadioButton leftRadio;
    private RadioButton rightRadio;
    private NoScrollViewPager viewPager;
    private RadioGroup radioGroup;
    private View titleBar;
    private View loadingView;
    private MissionPagerAdapter pagerAdapter;
    /**
     * Pages in order, index 0 for type 1 and index 1 for type 2. The pager adapter serves these
     * same instances, so indexing by the current item in the radio listener reaches the page on
     * screen.
     */
    private List<Fragment> fragments = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_mission_list);

        // Views must be found before initFragments reads the title bar height, and the adapter
        // must exist before setCurrentItem(0).
        initViews();
        initFragments();
        bindListeners();
        viewPager.setCurrentItem(0, false);
    }

    private void initViews() {
        leftButton = (TextView) findViewById(R.id.btnLeft);
        rightButton = (TextView) findViewById(R.id.btnRight);
        leftRadio = (RadioButton) findViewById(R.id.rbtnLeft);
        rightRadio = (RadioButton) findViewById(R.id.rbtnRight);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        viewPager.setNoScroll(true);
        radioGroup = (RadioGroup) findViewById(R.id.rgContainer);
        loadingView = findViewById(R.id.viewLoading2);
        loadingView.setVisibility(View.VISIBLE);
        titleBar = findViewById(R.id.titlebar);
    }

    private void initFragments() {
        int height = titleBar.getHeight();
        // Each page gets its own Bundle: the type selects which missions the page lists, and the
        // title bar height is the one read at this point.
        Bundle args = new Bundle();
        args.putInt("type", 1);
        args.putInt("titlebarHeight", height);
        MissionListFragment glFragment = MissionListFragment.newInstance(args);

        glFragment.setMissionStatusListener(this);
        fragments.add(glFragment);
        args = new Bundle();
        args.putInt("type", 2);
        args.putInt("titlebarHeight", height);
        MissionListFragment dyFragment = MissionListFragment.newInstance(args);
        glFragment.setMissionStatusListener(this);
        fragments.add(dyFragment);
        pagerAdapter = new MissionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }


    private void bindListeners() {
        leftButton.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the left radio selects the second page.
                if (checkedId == R.id.rbtnLeft) {
                    viewPager.setCurrentItem(0, false);
                } else {
                    viewPager.setCurrentItem(1, false);
                }
                // setCurrentItem runs first, so getCurrentItem already returns the new index and
                // the newly shown page is the one refreshed.
                MissionListFragment currFragment = (MissionListFragment) fragments.get(viewPager.getCurrentItem());
                currFragment.refresh();
            }
        });
    }

    public class MissionPagerAdapter extends FragmentPagerAdapter {

        public MissionPagerAdapter(FragmentManager fm) {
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            onBackPressed();
        }
    }

    @Override
    public void onMissionStatusLoaded(MissionStatusBean statusBean) {
        // The labels show the in-progress and finished counts from the bean; the loading view
        // stays visible until this callback arrives.
        leftRadio.setText("进行中: " + statusBean.getUnderWayCount());
        rightRadio.setText("已结束: " + statusBean.getFinishCount());
        loadingView.setVisibility(View.GONE);
    }
}
