/*
 * Lists the conversations filed in one folder, named by the folder id in the fragment arguments,
 * and opens the chat when one is tapped. The list view and its adapter are built in code over one
 * shared conversations list. onResume refills that list every time the fragment returns, so
 * changes made elsewhere show up, and then notifies the adapter.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.chat.manager.ChatContactManager;
import com.elnoren.mobile.chat.manager.ChatGroupManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The conversations in the folder "folderId" (arguments); a tap opens the chat.
 */
public class ConversationFolderFragment extends Fragment {
    private final List<EMConversation> conversations = new ArrayList<>();
    private ArrayAdapter<EMConversation> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        // simple_list_item_2 gives two text rows. The superclass puts the item's toString into
        // text1, which getView then overwrites with the title, and getView also fills text2 with a
        // preview.
        adapter = new ArrayAdapter<EMConversation>(inflater.getContext(), android.R.layout.simple_list_item_2,
                android.R.id.text1, conversations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                EMConversation conversation = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getTitle(conversation));
                // Only text bodies get a preview. A conversation with no messages, or whose last
                // message is of another type, shows an empty second line.
                EMMessage last = conversation.getLastMessage();
                ((TextView) view.findViewById(android.R.id.text2)).setText(last != null
                        && last.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) last.getBody()).getMessage() : "");
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMConversation conversation = conversations.get(position);
                Intent intent = new Intent(getActivity(), ChattingActivity.class);
                // Group chats pass the id as imGroupName and one-to-one chats as imUsername, the
                // same extras ChatCreator uses to open ChattingActivity.
                intent.putExtra(conversation.isGroup() ? "imGroupName" : "imUsername", conversation.conversationId());
                startActivity(intent);
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without arguments, folder 0 is used. The list is rebuilt from all conversations on the
        // device, keeping those whose ids the folder holds, in the order the chat manager returns
        // them.
        int folderId = getArguments() != null ? getArguments().getInt("folderId") : 0;
        Set<String> ids = ConversationFolderManager.getInstance(getContext()).getConversationIds(folderId);
        conversations.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations()) {
            if (ids.contains(conversation.conversationId())) {
                conversations.add(conversation);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Groups found in the local store are titled by ChatContactManager, which joins up to three
     * member names for an unnamed group. One-to-one chats, and groups not on this device, show the
     * bare conversation id.
     */
    private String getTitle(EMConversation conversation) {
        if (conversation.isGroup()) {
            EMGroup group = ChatGroupManager.getGroup(conversation.conversationId());
            if (group != null) {
                return ChatContactManager.getInstance(getContext()).getGroupName(group);
            }
        }
        return conversation.conversationId();
    }
}
