/*
 * A picker over the signed-in user's follow list that also serves as a search page.
 * onActivityCreated seeds the selection from "selectedItems" and sets up the adapter in select
 * mode. It then calls onPrepare, updateTipText and refresh, which subclasses can override to
 * change the title, the empty text and the source. loadPage fetches one list from getListUrl on a
 * background task and appends it to persons, and onPersonsChanged filters persons by the keyword
 * and fills the list. confirm returns the current selection through ContactSelectionHolder and as
 * the "selectedItems" result, then finishes the activity.
 */
package com.elnoren.mobile.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment3;
import com.elnoren.mobile.chat.util.ContactSelectionHolder;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.loader.ContactInfoLoader;
import com.elnoren.mobile.contacts.widget.ContactsPersonList;
import com.elnoren.mobile.contacts.widget.NoDataTipView;
import com.elnoren.mobile.contacts.widget.PersonItemView;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.loader.TDataParser;
import com.gartetor.to.TDataList;
import com.gartetor.util.FileDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's follow list as a picker: whom the user follows ("isfollower" 1) or who
 * follows the user (0). The people passed as "selectedItems" start checked; the picks go back as
 * "selectedItems" and through ContactSelectionHolder. As a search page it shows the people whose
 * name holds the keyword. Subclasses list other people (getListUrl) or load page by page
 * (loadPage).
 */
public class AttentionSelectActivity extends BaseFragment3 implements SearchFragment, View.OnClickListener {

    /**
     * One request brings back at most 100 people, and this class asks only for page 1.
     */
    private static final int SELECT_PAGE_SIZE = 100;

    protected Context context;
    /**
     * Everything loaded so far; the keyword filter reads from here, so a search needs no new
     * request.
     */
    protected final List<ContactPersonInfo> persons = new ArrayList<>();
    protected ContactsPersonList listView;
    protected ContactsExpandableAdapter listAdapter;
    protected ContactInfoLoader personInfoLoader;
    protected NoDataTipView tipView;
    protected View loadingView;
    protected TextView countView;
    /** Which people the list holds: 0 all of them. */
    protected int filterType;
    private Button okButton;
    private String keyword;
    private SearchCallback searchCallback;
    /**
     * Filled before the adapter receives it; confirm takes a copy at the moment of the tap.
     */
    private final ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attention_select, container, false);
        listView = view.findViewById(R.id.lvPersons);
        tipView = view.findViewById(R.id.vNoDataTip);
        loadingView = view.findViewById(R.id.pbLoading);
        countView = view.findViewById(R.id.tvCount);
        okButton = view.findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);
        view.findViewById(R.id.tvTitle).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set first because the loader, the adapter and getListUrl all need it.
        context = getActivity();
        personInfoLoader = ContactInfoLoader.getInstance(context);
        listAdapter = new ContactsExpandableAdapter(context);
        Bundle args = getArguments();
        if (args != null && args.getParcelableArrayList("selectedItems") != null) {
            // The people passed in start out checked.
            selectedPersons.addAll(args.<ContactPersonInfo>getParcelableArrayList("selectedItems"));
        }
        listAdapter.setSelectMode(true);
        listAdapter.setSelectedPersons(selectedPersons);
        listView.setAdapter(listAdapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A tap on a person checks or unchecks it.
                if (v instanceof PersonItemView) {
                    ((PersonItemView) v).toggleSelect();
                }
                // Returning true marks the tap as handled, so the list runs no default child
                // action.
                return true;
            }
        });
        // The hooks run in this order, so state a subclass sets in onPrepare is ready for its tip
        // text and its first load.
        onPrepare();
        updateTipText();
        refresh();
    }

    protected void onPrepare() {
        Bundle args = getArguments();
        // isfollower 1 gives the "my attention" title; any other value, or no arguments, gives the
        // "attention me" title.
        int followerFlag = args == null ? 0 : args.getInt("isfollower");
        ((TextView) getView().findViewById(R.id.tvTitle)).setText(followerFlag == 1
                ? R.string.my_attention : R.string.attention_me);
    }

    protected void updateTipText() {
        tipView.setTipText(getString(R.string.attention_empty));
    }

    protected void refresh() {
        // Clearing first makes refresh start over, while retryLoad appends to what is already
        // there.
        persons.clear();
        loadPage();
    }

    protected void retryLoad() {
        loadPage();
    }

    /** The user's whole follow list in one page. */
    protected String getListUrl() {
        Bundle args = getArguments();
        int followerFlag = args == null ? 0 : args.getInt("isfollower");
        UserInfo user = LoginManager.getInstance(context).getCurrentUser();
        // Uses the current user's puid and id; the fixed arguments ask for page 1 with
        // SELECT_PAGE_SIZE people.
        return ApiUrls.getFollowListUrl(followerFlag, -1, user.getPuid(), user.getId(), 1, SELECT_PAGE_SIZE);
    }

    protected void loadPage() {
        final String url = getListUrl();
        loadingView.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, TDataList<ContactPersonInfo>>() {
            @Override
            protected TDataList<ContactPersonInfo> doInBackground(Void... voids) {
                return TDataParser.parseDataList(FileDownloader.getString(url), ContactPersonInfo.class);
            }

            @Override
            protected void onPostExecute(TDataList<ContactPersonInfo> result) {
                // The reply can arrive after the fragment has left its activity, and then the
                // views are not touched.
                if (getActivity() == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // A failed or empty reply adds nothing, but onPersonsChanged still runs so the
                // empty tip appears.
                if (result.getResult() == 1 && result.getData() != null && result.getData().getList() != null) {
                    persons.addAll(result.getData().getList());
                }
                onPersonsChanged(persons);
            }
        }.execute();
    }

    public void updateLoadMore() {
        // This list always arrives in one request, so the footer never offers more; paging
        // subclasses override this.
        listView.setHasMoreData(false);
    }

    /** Shows the people, or only those whose name holds the search keyword. */
    protected void onPersonsChanged(List<ContactPersonInfo> list) {
        List<ContactPersonInfo> shown = new ArrayList<>();
        for (ContactPersonInfo person : list) {
            String name = person.getShowName();
            // A null or empty keyword shows everyone. Otherwise matching is case-sensitive:
            // keyword "an" keeps "Dan" but not "Anna", and a person with no name is hidden.
            if (keyword == null || keyword.isEmpty() || (name != null && name.contains(keyword))) {
                shown.add(person);
            }
        }
        listView.setListPerson(shown);
        // The tip also shows when people were loaded but none of them match the keyword.
        tipView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        updateLoadMore();
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // Before the views exist the keyword is only stored, and onPersonsChanged applies it after
        // the first load.
        if (listView != null) {
            onPersonsChanged(persons);
        }
    }

    @Override
    public void setSearchListener(SearchCallback listener) {
        this.searchCallback = listener;
    }

    @Override
    public void onSearchClick() {
        // The search bar's action confirms the selection, just as the OK button does.
        confirm();
    }

    @Override
    public void onClick(View v) {
        // The title also sends its clicks here, but they do nothing.
        if (v == okButton) {
            confirm();
        }
    }

    private void confirm() {
        // This is a copy, so later changes to selectedPersons do not reach the stored or returned
        // list.
        ArrayList<ContactPersonInfo> selected = new ArrayList<>(selectedPersons);
        ContactSelectionHolder.setSelectedPersons(selected);
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectedItems", selected);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
