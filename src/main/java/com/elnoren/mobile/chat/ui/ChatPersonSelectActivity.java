package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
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

import com.elnoren.mobile.chat.util.ContactSelectionHolder;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks people the user has one-to-one chats with. The picks go back as "selectedItems" and
 * through ContactSelectionHolder.
 */
public class ChatPersonSelectActivity extends Fragment {

    private final List<ContactPersonInfo> persons = new ArrayList<>();
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(getActivity());
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice);
        // People not in the local contacts are shown by their chat id.
        ContactManager contactManager = ContactManager.getInstance(getActivity());
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations()) {
            if (conversation.isGroup()) {
                continue;
            }
            ContactPersonInfo person = contactManager.getContact(conversation.conversationId());
            if (person == null) {
                person = new ContactPersonInfo();
                person.setUid(conversation.conversationId());
                person.setName(conversation.conversationId());
            }
            persons.add(person);
            adapter.add(person.getName());
        }
        listView.setAdapter(adapter);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirmButton = new Button(getActivity());
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(v -> confirm());
        layout.addView(confirmButton);
        return layout;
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
