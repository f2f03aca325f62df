package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a bottom tab bar over one page per tab. Tab 0 is the home page, tab 1 the notes
 * feed, tab 4 the notices (the indexes the pages' BackTopEvent subscribers test).
 */
public class MainTabActivity extends AppCompatActivity {
    private final List<Tab> tabs = new ArrayList<>();
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        LinearLayout tabBar = findViewById(R.id.main_tab_bar);
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            TextView tv = new TextView(this);
            tv.setGravity(Gravity.CENTER);
            tv.setText(tabs.get(i).title);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            tabBar.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        if (!tabs.isEmpty()) {
            selectTab(0);
        }
    }

    private void selectTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            if (i == index && tab.fragment == null) {
                tab.fragment = Fragment.instantiate(this, tab.fragmentClass.getName());
                ft.add(R.id.main_tab_content, tab.fragment);
            } else if (tab.fragment != null) {
                if (i == index) {
                    ft.show(tab.fragment);
                } else {
                    ft.hide(tab.fragment);
                }
            }
        }
        ft.commitNow();
        currentTab = index;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private static class Tab {
        final int index;
        final int title;
        final Class<? extends Fragment> fragmentClass;
        Fragment fragment;

        Tab(int index, int title, Class<? extends Fragment> fragmentClass) {
            this.index = index;
            this.title = title;
            this.fragmentClass = fragmentClass;
        }
    }
}
