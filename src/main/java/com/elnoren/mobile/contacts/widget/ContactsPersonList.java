package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.elnoren.mobile.contacts.ContactGroupUtils;
import com.elnoren.mobile.contacts.ContactPersonGroup;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ui.ContactsExpandableAdapter;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.RefreshMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts list: letter groups of people under department headers, all groups kept
 * expanded. A pull down from the top asks the refresh listener to reload (not while picking), and
 * the A-Z bar jumps to a letter's group.
 */
public class ContactsPersonList extends ExpandableListView {
    private ContactsExpandableAdapter contactsAdapter;
    private LetterBar letterBar;
    private PullToRefreshListView.OnRefreshListener onRefreshListener;
    private OnSelectedItemUpdateListener onSelectedItemUpdateListener;
    private RefreshMode refreshMode = RefreshMode.NORMAL;
    private boolean refreshing;
    private boolean hasMoreData;
    private float pullStartY = -1;

    public ContactsPersonList(Context context) {
        super(context);
    }

    public ContactsPersonList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // The selection listener is replaced each time an adapter is set, so only the adapter set
        // last reports picks.
        if (adapter instanceof ContactsExpandableAdapter && ((ContactsExpandableAdapter) adapter).getGroups() == null) {
            // The list counts the adapter's groups at once; there are none before the first load.
            ((ContactsExpandableAdapter) adapter).setGroups(new ArrayList<ContactPersonGroup>());
        }
        super.setAdapter(adapter);
        if (adapter instanceof ContactsExpandableAdapter) {
            contactsAdapter = (ContactsExpandableAdapter) adapter;
            contactsAdapter.setSelectionListener(new ContactsExpandableAdapter.SelectionChangeListener() {
                @Override
                public void onSelectionChanged(List<ContactPersonInfo> selected) {
                    // The listener is read at each change, so it may be set before or after the
                    // adapter.
                    if (onSelectedItemUpdateListener != null) {
                        onSelectedItemUpdateListener.onSelectedItemUpdate(selected);
                    }
                }
            });
        }
    }

    public void setOnSelectedItemUpdateListener(OnSelectedItemUpdateListener listener) {
        this.onSelectedItemUpdateListener = listener;
    }

    public void setOnRefreshListener(PullToRefreshListView.OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setRefreshMode(RefreshMode refreshMode) {
        this.refreshMode = refreshMode;
    }

    /** Whether a long press on a row reaches the item long-click listener. */
    public void setOpenLongClickMod(boolean open) {
        setLongClickable(open);
    }

    /** Shows the A-Z bar; touching a letter scrolls to that letter's group. */
    public void setLetterBar(LetterBar bar) {
        this.letterBar = bar;
        if (bar == null) {
            return;
        }
        bar.setOnLetterSelectedListener(new LetterBar.OnLetterSelectedListener() {
            @Override
            public void onLetterSelected(String letter) {
                // A letter touched with no adapter set, or before the first load, does nothing.
                if (contactsAdapter == null || contactsAdapter.getGroups() == null) {
                    return;
                }
                List<ContactPersonGroup> groups = contactsAdapter.getGroups();
                // The first group whose head letter matches wins. A letter with no group leaves
                // the list where it is.
                for (int i = 0; i < groups.size(); i++) {
                    if (letter.equals(groups.get(i).getHeadPinyin())) {
                        // The adapter's header groups come before these groups. With 2 headers,
                        // the group at index 0 is group position 2.
                        setSelectedGroup(contactsAdapter.getHeaderCount() + i);
                        break;
                    }
                }
            }
        });
    }

    public void setGroupByLetter(boolean byLetter) {
        if (letterBar != null) {
            letterBar.setVisibility(byLetter ? View.VISIBLE : View.GONE);
        }
    }

    public void setList_group(List<ContactPersonGroup> groups) {
        // Stores a copy of the list. Needs the adapter set first and a non-null list. It neither
        // redraws nor expands; call notifyDataChanged afterwards.
        contactsAdapter.setGroups(new ArrayList<>(groups));
    }

    /** Shows these people as one group, in the order given. */
    public void setListPerson(List<ContactPersonInfo> persons) {
        // The single group's head letter is empty, so no letter of the bar matches it.
        ContactPersonGroup group = new ContactPersonGroup("");
        group.getPersonList().addAll(persons);
        ArrayList<ContactPersonGroup> groups = new ArrayList<>();
        groups.add(group);
        contactsAdapter.setGroups(groups);
        notifyDataChanged();
    }

    /** Offers (or stops offering) the next page; msg, when given, is the footer's text. */
    public void showLoadMore(boolean show, String msg) {
        hasMoreData = show;
    }

    /** All people of the shown groups, in list order. */
    public List<ContactPersonInfo> getList_person() {
        return ContactGroupUtils.collectPersons(contactsAdapter == null ? null : contactsAdapter.getGroups());
    }

    /** Redraws the rows and expands every group. */
    public void notifyDataChanged() {
        if (contactsAdapter == null) {
            return;
        }
        contactsAdapter.notifyDataSetChanged();
        // Every group is expanded again after each change, since groups added by the change start
        // collapsed.
        for (int i = 0; i < contactsAdapter.getGroupCount(); i++) {
            expandGroup(i);
        }
    }

    public void refreshView() {
        refresh();
    }

    /** Applies header or footer changes made after the adapter was set. */
    public void refresh() {
        notifyDataChanged();
    }

    /** Starts a refresh as if the user had pulled. */
    public void startRefresh() {
        // refreshing stays true until onRefreshComplete, so pulls and calls in between start
        // nothing.
        if (onRefreshListener != null && !refreshing) {
            refreshing = true;
            onRefreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public void onLoadMoreComplete() {
        notifyDataChanged();
    }

    /** Marks the list complete (no more pages); msg, when given, is shown as the empty text. */
    public void setLoadComplete(boolean complete, String msg) {
        if (complete) {
            // complete false leaves hasMoreData as it was but still redraws.
            hasMoreData = false;
        }
        notifyDataChanged();
    }

    /** Slides any row whose action buttons were shown back into place. */
    public void closeMenu() {
        for (int i = 0; i < getChildCount(); i++) {
            // Scrolling a row back to 0,0 hides its buttons. Only the rows now laid out are
            // touched.
            getChildAt(i).scrollTo(0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only NORMAL mode watches for pulls. The event always goes on to the list, so scrolling
        // and clicks work either way.
        if (onRefreshListener != null && refreshMode == RefreshMode.NORMAL && !refreshing) {
            // At the top means the first row is shown and not scrolled above the top padding. An
            // empty list counts as at the top.
            boolean atTop = getFirstVisiblePosition() == 0
                    && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // -1 marks a press that did not start at the top, and such a gesture never
                    // refreshes.
                    pullStartY = atTop ? ev.getY() : -1;
                    break;
                // Moves are not tracked; only the distance from down to up counts. At density 2 it
                // must exceed 96 px.
                case MotionEvent.ACTION_UP:
                    // A pull of at least 48dp from the top starts a refresh.
                    if (pullStartY >= 0 && ev.getY() - pullStartY > 48 * getResources().getDisplayMetrics().density) {
                        startRefresh();
                    }
                    pullStartY = -1;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    public interface OnSelectedItemUpdateListener {
        void onSelectedItemUpdate(List<ContactPersonInfo> selectedItems);
    }
}
