package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainer;
import com.elnoren.mobile.main.Model.BackTopEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a bottom tab bar over one page per tab. Tab 0 is the home page, tab 1 the notes
 * feed, tab 4 the notices (the indexes the pages' BackTopEvent subscribers test). Each tab is a
 * stack of fragments: pages add to it through FragmentContainer, back takes the top one off.
 */
public class MainTabActivity extends AppCompatActivity implements FragmentContainer {
    private final List<Tab> tabs = new ArrayList<>();
    private Tab currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        LinearLayout tabBar = findViewById(R.id.main_tab_bar);
        for (final Tab tab : tabs) {
            TextView tv = new TextView(this);
            tv.setGravity(Gravity.CENTER);
            tv.setText(tab.title);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
            tabBar.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        if (!tabs.isEmpty()) {
            selectTab(tabs.get(0));
        }
    }

    private void selectTab(Tab tab) {
        if (tab == currentTab) {
            // A tap on the tab already showing takes its page back to the top.
            EventBus.getDefault().post(new BackTopEvent(tab.index));
            return;
        }
        if (tab.stack.isEmpty()) {
            tab.stack.add(Fragment.instantiate(this, tab.fragmentClass.getName()));
            getSupportFragmentManager().beginTransaction().add(R.id.main_tab_content, tab.top()).commitNow();
        }
        if (currentTab != null) {
            getSupportFragmentManager().beginTransaction().hide(currentTab.top()).commitNow();
        }
        getSupportFragmentManager().beginTransaction().show(tab.top()).commitNow();
        currentTab = tab;
    }

    @Override
    public void addFragment(Fragment fragment, boolean animate) {
        getSupportFragmentManager().beginTransaction().hide(currentTab.top())
                .add(R.id.main_tab_content, fragment).commitNow();
        currentTab.stack.add(fragment);
    }

    @Override
    public boolean canGoBack() {
        return currentTab != null && currentTab.stack.size() > 1;
    }

    @Override
    public void onBackPressed() {
        if (canGoBack()) {
            Fragment top = currentTab.stack.remove(currentTab.stack.size() - 1);
            getSupportFragmentManager().beginTransaction().remove(top).show(currentTab.top()).commitNow();
        } else {
            super.onBackPressed();
        }
    }

    private static class Tab {
        final int index;
        final int title;
        final Class<? extends Fragment> fragmentClass;
        final List<Fragment> stack = new ArrayList<>();

        Tab(int index, int title, Class<? extends Fragment> fragmentClass) {
            this.index = index;
            this.title = title;
            this.fragmentClass = fragmentClass;
        }

        Fragment top() {
            return stack.get(stack.size() - 1);
        }
    }
}
