package com.elnoren.mobile.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.util.ContactSelectionHolder;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.loader.TDataParser;
import com.gartetor.to.TDataList;
import com.gartetor.util.FileDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks people from the current user's follow list: those the user follows ("isfollower" 1) or
 * those who follow the user (0). The picks go back as "selectedItems" and through
 * ContactSelectionHolder.
 */
public class AttentionSelectActivity extends Fragment {

    private static final int PAGE_SIZE = 100;

    private final List<ContactPersonInfo> persons = new ArrayList<>();
    private ListView listView;
    private ArrayAdapter<String> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(getActivity());
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirmButton = new Button(getActivity());
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(v -> confirm());
        layout.addView(confirmButton);
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        int followerFlag = args == null ? 0 : args.getInt("isfollower");
        UserInfo user = LoginManager.getInstance(getActivity()).getCurrentUser();
        final String url = ApiUrls.getFollowListUrl(followerFlag, -1, user.getPuid(), user.getId(), 1, PAGE_SIZE);
        new AsyncTask<Void, Void, TDataList<ContactPersonInfo>>() {
            @Override
            protected TDataList<ContactPersonInfo> doInBackground(Void... voids) {
                return TDataParser.parseDataList(FileDownloader.getString(url), ContactPersonInfo.class);
            }

            @Override
            protected void onPostExecute(TDataList<ContactPersonInfo> result) {
                if (getActivity() == null || result.getResult() != 1 || result.getData() == null) {
                    return;
                }
                // The people the caller passes as "selectedItems" start checked.
                List<ContactPersonInfo> selected = getArguments() == null ? null
                        : getArguments().<ContactPersonInfo>getParcelableArrayList("selectedItems");
                for (ContactPersonInfo person : result.getData().getList()) {
                    persons.add(person);
                    adapter.add(person.getName());
                    listView.setItemChecked(persons.size() - 1, selected != null && selected.contains(person));
                }
            }
        }.execute();
    }

    private void confirm() {
        ArrayList<ContactPersonInfo> selected = new ArrayList<>();
        for (int i = 0; i < persons.size(); i++) {
            if (listView.isItemChecked(i)) {
                selected.add(persons.get(i));
            }
        }
        ContactSelectionHolder.setSelectedPersons(selected);
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectedItems", selected);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
