// Stands in for the chat SDK (Hyphenate/Easemob): what the chat manager tells the app about
// messages that reach it. Here only command messages, which the store hands on as they are sent.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onCmdMessageReceived(List<EMMessage> messages);
}
