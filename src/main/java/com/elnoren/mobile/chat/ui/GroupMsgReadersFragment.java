/*
 * The mode is set by whether setSearchListener was called before onCreateView: without a listener
 * the list gets a search header and shows every id; with one it has no header and shows only
 * keyword matches. loadUsers turns the receipt ids into allUsers, and filter copies the matching
 * ones into shownUsers, the list the adapter holds.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.MsgReadUsers;
import com.elnoren.mobile.chat.util.ChatMessageHelper;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ui.ContactAdapter;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The members who have read ("read" true) or not read a group message ("groupId", "msgId"), as
 * the message's read receipts have them. On the readers screen it reports the count and opens the
 * search of the same list; as a search result it shows the members matching the keyword.
 */
public class GroupMsgReadersFragment extends Fragment implements SearchFragment {
    /**
     * allUsers keeps every id of the chosen kind; shownUsers is refilled in place from it on each
     * filter.
     */
    private final List<ContactPersonInfo> allUsers = new ArrayList<>();
    private final List<ContactPersonInfo> shownUsers = new ArrayList<>();
    private ContactAdapter adapter;
    private SearchCallback searchListener;
    /**
     * Starts empty, so a search-mode fragment shows nobody until setKeyword gives a non-empty
     * keyword.
     */
    private String keyword = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        // The header is decided once here; a listener set later changes the filtering but leaves
        // the header in place.
        if (searchListener == null) {
            TextView searchView = new TextView(inflater.getContext());
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            searchView.setPadding(padding, padding, padding, padding);
            searchView.setText(R.string.search_bar_hint);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GroupMsgReadersSearchActivity.class);
                    // The same arguments go on, so the search screen reads the same message and
                    // read flag.
                    intent.putExtras(getArguments());
                    startActivity(intent);
                }
            });
            listView.addHeaderView(searchView);
        }
        adapter = new ContactAdapter(inflater.getContext(), shownUsers);
        listView.setAdapter(adapter);
        loadUsers();
        return listView;
    }

    private void loadUsers() {
        Bundle args = getArguments();
        boolean read = args.getBoolean("read");
        MsgReadUsers users = ChatMessageHelper.getInstance().getReadUsers(args.getString("msgId"));
        List<String> ids = read ? users.getReadUserIds() : users.getUnReadUserIds();
        allUsers.clear();
        for (String uid : ids) {
            ContactPersonInfo person = ContactManager.getInstance(getContext()).getContact(uid);
            if (person == null) {
                person = new ContactPersonInfo();
                person.setUid(uid);
                person.setName(uid);
            }
            allUsers.add(person);
        }
        // The count goes only to a GroupMsgReadersActivity host; the search screen gets none.
        if (getActivity() instanceof GroupMsgReadersActivity) {
            if (read) {
                ((GroupMsgReadersActivity) getActivity()).setReadCount(allUsers.size());
            } else {
                ((GroupMsgReadersActivity) getActivity()).setUnreadCount(allUsers.size());
            }
        }
        filter();
    }

    private void filter() {
        shownUsers.clear();
        for (ContactPersonInfo person : allUsers) {
            // Without a listener all pass; with one, e.g. keyword "" shows no one, and a keyword
            // passes only people whose isSearchResult matches it.
            if (searchListener == null || (!TextUtils.isEmpty(keyword) && person.isSearchResult(keyword))) {
                shownUsers.add(person);
            }
        }
        // The adapter is null when setKeyword comes before onCreateView; loadUsers filters again
        // once the view exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        filter();
    }

    @Override
    public void setSearchListener(SearchCallback listener) {
        searchListener = listener;
    }
}
