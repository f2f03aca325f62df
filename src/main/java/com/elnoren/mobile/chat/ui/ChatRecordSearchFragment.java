package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Results of a chat record search: the text messages of the conversation "conversationId" that
 * contain the keyword. A hit opens the chat at that message.
 */
public class ChatRecordSearchFragment extends Fragment implements SearchFragment {
    private final List<EMMessage> results = new ArrayList<>();
    private ArrayAdapter<EMMessage> adapter;
    private SearchCallback searchListener;
    protected String keyword = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<EMMessage>(inflater.getContext(), android.R.layout.simple_list_item_2,
                android.R.id.text1, results) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                EMMessage message = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getText(message));
                ((TextView) view.findViewById(android.R.id.text2)).setText(message.getFrom());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openChat(results.get(position));
            }
        });
        search();
        return listView;
    }

    /** The conversations searched: the one named by the arguments. */
    protected List<EMConversation> getConversations() {
        List<EMConversation> list = new ArrayList<>();
        String id = getArguments() != null ? getArguments().getString("conversationId") : null;
        EMConversation conversation = id != null ? EMClient.getInstance().chatManager().getConversation(id) : null;
        if (conversation != null) {
            list.add(conversation);
        }
        return list;
    }

    private void search() {
        results.clear();
        if (!TextUtils.isEmpty(keyword)) {
            String key = keyword.toLowerCase(Locale.ROOT);
            for (EMConversation conversation : getConversations()) {
                for (EMMessage message : conversation.getAllMessages()) {
                    if (getText(message).toLowerCase(Locale.ROOT).contains(key)) {
                        results.add(message);
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private static String getText(EMMessage message) {
        return message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage() : "";
    }

    private void openChat(EMMessage message) {
        Intent intent = new Intent(getActivity(), ChattingForSearchActivity.class);
        boolean group = message.getChatType() != EMMessage.ChatType.Chat;
        String other = group || message.direct() == EMMessage.Direct.SEND ? message.getTo() : message.getFrom();
        intent.putExtra(group ? "imGroupName" : "imUsername", other);
        intent.putExtra("firstMsgTime", message.getMsgTime());
        startActivity(intent);
        if (searchListener != null) {
            searchListener.onResultClicked();
        }
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        search();
    }

    @Override
    public void setSearchListener(SearchCallback listener) {
        searchListener = listener;
    }
}
