package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.app.FragmentContainer;
import com.elnoren.mobile.contacts.ui.ContactsListFragment;
import com.elnoren.mobile.main.Model.BackTopEvent;
import com.elnoren.mobile.main.ScanResultHandler;
import com.elnoren.mobile.note.ui.ShareGroupListFragment;
import com.elnoren.mobile.notify.ui.NoticeListFragment2;
import com.elnoren.mobile.resource.home.HomeFragment;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a bottom tab bar over one page per tab. Tab 0 is the home page, tab 1 the notes
 * feed, tab 2 the contacts, tab 4 the notices (the indexes the pages' BackTopEvent subscribers test). Each tab is a
 * stack of fragments: pages add to it through FragmentContainer, back takes the top one off.
 */
public class MainTabActivity extends AppCompatActivity implements FragmentContainer {
    /** HomeFragment's scanner, started from this activity. */
    private static final int REQUEST_SCAN = 991;
    /**
     * Tabs in tab-bar order. A tab's position in this list is not Tab.index, so notices sit at
     * position 3 with index 4.
     */
    private final List<Tab> tabs = new ArrayList<>();
    private Tab currentTab;
    /** Set while a re-tap's BackTopEvent is posted: a page's "go to top" must not leave the app. */
    private boolean goingToTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        // commitNow runs before any tab is created, so the restored pages are gone before the
        // first selectTab.
        if (savedInstanceState != null) {
            // The tab stacks start empty again, so pages the fragment manager brought back are dropped.
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.main_tab_content) {
                    restored.remove(f);
                }
            }
            restored.commitNow();
        }
        tabs.add(new Tab(0, R.string.tab_home, HomeFragment.class, null));
        tabs.add(new Tab(1, R.string.tab_note, ShareGroupListFragment.class, null));
        // The organisation's top level, with its search header.
        Bundle contacts = new Bundle();
        contacts.putBoolean("showDeptList", true);
        contacts.putBoolean("showSearchHeader", true);
        tabs.add(new Tab(2, R.string.pcenter_message_Contacts, ContactsListFragment.class, contacts));
        tabs.add(new Tab(4, R.string.message_notice, NoticeListFragment2.class, null));
        LinearLayout tabBar = findViewById(R.id.main_tab_bar);
        for (final Tab tab : tabs) {
            TextView tv = new TextView(this);
            tv.setGravity(Gravity.CENTER);
            tv.setText(tab.title);
            tv.setTextColor(ContextCompat.getColorStateList(this, R.color.main_tab_text));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
            tabBar.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(tabs.get(0));
    }

    private void selectTab(Tab tab) {
        if (tab == currentTab) {
            // A tap on the tab already showing takes its page back to the top.
            goingToTop = true;
            EventBus.getDefault().post(new BackTopEvent(tab.index));
            // Cleared right after post returns, so it only covers subscribers that run during the
            // post.
            goingToTop = false;
            return;
        }
        // A tab's root page is created only on first selection. After that the tab is shown again
        // with its whole stack.
        if (tab.stack.isEmpty()) {
            tab.stack.add(Fragment.instantiate(this, tab.fragmentClass.getName(), tab.args));
            // commitNow puts the page in the fragment manager before the hide and show below.
            getSupportFragmentManager().beginTransaction().add(R.id.main_tab_content, tab.top()).commitNow();
        }
        if (currentTab != null) {
            // Only the outgoing tab's top page is hidden, because the pages beneath it were hidden
            // when they were covered.
            getSupportFragmentManager().beginTransaction().hide(currentTab.top()).commitNow();
        }
        getSupportFragmentManager().beginTransaction().show(tab.top()).commitNow();
        LinearLayout tabBar = findViewById(R.id.main_tab_bar);
        // Bar children were added in tabs order, so child i belongs to tabs.get(i).
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(tabs.get(i) == tab);
        }
        // Set last, because the re-tap check at the top compares against it.
        currentTab = tab;
    }

    @Override
    public void addFragment(Fragment fragment, boolean animate) {
        // commit, not commitNow: a page may add one while it starts (HomeFragment's unit home).
        getSupportFragmentManager().beginTransaction().hide(currentTab.top())
                .add(R.id.main_tab_content, fragment).commit();
        // The stack changes at once although the transaction runs later, so top() already returns
        // the new page.
        currentTab.stack.add(fragment);
    }

    @Override
    public boolean canGoBack() {
        // The root page is never removed, and back with one page left goes to the activity.
        return currentTab != null && currentTab.stack.size() > 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FragmentActivity puts a fragment's index in the upper 16 bits of requests started from a
        // fragment and routes those itself. Only requests this activity started, with those bits
        // 0, are handled here.
        if (requestCode == REQUEST_SCAN) {
            if (resultCode == RESULT_OK && data != null) {
                // A scan result goes to ScanResultHandler and is not passed to any page.
                new ScanResultHandler(this).handleScanResult(data.getStringExtra("CaptureIsbn"));
            }
        } else if ((requestCode >> 16) == 0 && currentTab != null) {
            // Started by a page through its activity: the tab's page reads it, and so do the web pages
            // it shows, as in WebAppViewerActivity (HomeFragment hands them only a scanned code).
            Fragment top = currentTab.top();
            top.onActivityResult(requestCode, resultCode, data);
            for (Fragment page : top.getChildFragmentManager().getFragments()) {
                // Web pages inside the top page get every result except a successful request 1.
                if (page instanceof WebAppViewerFragment && (requestCode != 1 || resultCode != RESULT_OK)) {
                    page.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment top = currentTab == null ? null : currentTab.top();
        // The top page gets the first chance to consume back.
        if (top instanceof BaseFragment && ((BaseFragment) top).onBackPressed()) {
            return;
        }
        if (canGoBack()) {
            // Taken off the stack before the transaction, so currentTab.top() is the page beneath.
            // top still refers to the removed page.
            currentTab.stack.remove(currentTab.stack.size() - 1);
            getSupportFragmentManager().beginTransaction().remove(top).show(currentTab.top()).commitNow();
        } else if (!goingToTop) {
            super.onBackPressed();
        }
    }

    private static class Tab {
        final int index;
        final int title;
        final Class<? extends Fragment> fragmentClass;
        final Bundle args;
        final List<Fragment> stack = new ArrayList<>();

        Tab(int index, int title, Class<? extends Fragment> fragmentClass, Bundle args) {
            this.index = index;
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }

        /**
         * Throws on an empty stack. A tab's stack holds at least its root page once the tab was
         * selected.
         */
        Fragment top() {
            return stack.get(stack.size() - 1);
        }
    }
}
