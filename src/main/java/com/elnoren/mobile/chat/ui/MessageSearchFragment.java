package com.elnoren.mobile.chat.ui;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.List;

/**
 * Results of the message search: the text messages of every conversation that contain the keyword.
 */
public class MessageSearchFragment extends ChatRecordSearchFragment {

    /**
     * The search covers every conversation the chat manager returns, not just one.
     */
    @Override
    protected List<EMConversation> getConversations() {
        return EMClient.getInstance().chatManager().getAllConversations();
    }
}
