package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatContactManager;
import com.elnoren.mobile.chat.manager.ChatGroupManager;
import com.elnoren.mobile.chat.manager.ChatMessageSender;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.manager.VoiceMessagePlayer;
import com.elnoren.mobile.chat.manager.VoiceRecordManager;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen of one conversation: its messages and a box to send text. Opened with
 * "imGroupName" (a group id) or with "imUsername" / "personInfo" (the other person), and
 * optionally "showUsername" for the title (else the contact's name) and "firstMsgTime" to start at
 * that message.
 */
public class ChattingActivity extends AppCompatActivity {

    /** The chat screen in front, told when a message is sent from elsewhere. */
    private static WeakReference<ChattingActivity> current = new WeakReference<>(null);
    /** The folder the folder button files the conversation in (its mute state is then fixed). */
    private static final int FOLDER_ID = 1002;
    private static final int REQUEST_CHAT_INFO = 1;

    protected String conversationId;
    protected boolean isGroup;
    protected TextView titleView;
    private ListView messageList;
    private EditText inputEdit;
    private ArrayAdapter<EMMessage> adapter;
    private final List<EMMessage> messages = new ArrayList<>();

    /** Called when a message has gone out, so the chat screen showing its conversation updates. */
    public static void reportMessage(Context context, EMMessage message) {
        final ChattingActivity activity = current.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String to = message.getTo();
        if (to != null && to.equals(activity.conversationId)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.loadMessages();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        titleView = (TextView) findViewById(R.id.tvChatTitle);
        messageList = (ListView) findViewById(R.id.lvChatMessages);
        inputEdit = (EditText) findViewById(R.id.etChatInput);
        findViewById(R.id.btnChatSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        findViewById(R.id.btnChatVoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVoiceRecording((Button) v);
            }
        });
        findViewById(R.id.btnChatInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChatInfo();
            }
        });
        findViewById(R.id.btnChatSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChattingActivity.this, ConversationSearchActivity.class));
            }
        });
        findViewById(R.id.btnChatFolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversationFolderManager.getInstance(ChattingActivity.this).addToFolder(conversationId, FOLDER_ID);
                Intent intent = new Intent(ChattingActivity.this, ConversationListInFolderActivity.class);
                intent.putExtra("folderId", FOLDER_ID);
                startActivity(intent);
            }
        });
        adapter = new ArrayAdapter<EMMessage>(this, android.R.layout.simple_list_item_1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                EMMessage message = getItem(position);
                view.setText(getMessageText(message));
                view.setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
                return view;
            }
        };
        messageList.setAdapter(adapter);
        // A voice message plays (or stops when it is the one playing).
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (messages.get(position).getBody() instanceof EMVoiceMessageBody) {
                    VoiceMessagePlayer.playVoiceMessage(ChattingActivity.this, messages.get(position));
                }
            }
        });
        // A group message the user sent opens its read receipts.
        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                EMMessage message = messages.get(position);
                if (!isGroup || message.direct() != EMMessage.Direct.SEND) {
                    return false;
                }
                Intent intent = new Intent(ChattingActivity.this, GroupMsgReadersActivity.class);
                intent.putExtra("groupId", conversationId);
                intent.putExtra("msgId", message.getMsgId());
                startActivity(intent);
                return true;
            }
        });

        String groupId = getIntent().getStringExtra("imGroupName");
        ContactPersonInfo person = getIntent().getParcelableExtra("personInfo");
        String title;
        if (!TextUtils.isEmpty(groupId)) {
            isGroup = true;
            conversationId = groupId;
            EMGroup group = ChatGroupManager.getGroup(groupId);
            title = group != null ? ChatContactManager.getInstance(this).getGroupName(group) : groupId;
        } else if (person != null) {
            conversationId = person.getUid();
            title = person.getShowName();
        } else {
            conversationId = getIntent().getStringExtra("imUsername");
            title = getIntent().getStringExtra("showUsername");
            // Openers that pass only the id (a search hit, a page) show the name the contacts know.
            person = TextUtils.isEmpty(title) && conversationId != null ? ContactManager.getInstance(this).getContact(conversationId) : null;
            if (person != null) {
                title = person.getShowName();
            }
        }
        titleView.setText(TextUtils.isEmpty(title) ? conversationId : title);
        loadMessages();
        // After the list's first layout, which puts it at the bottom (transcriptMode).
        final long firstMsgTime = getIntent().getLongExtra("firstMsgTime", 0);
        messageList.post(new Runnable() {
            @Override
            public void run() {
                scrollToTime(firstMsgTime);
            }
        });
    }

    /**
     * The voice button starts a recording, and pressed again stops it and sends it as a voice
     * attachment to this conversation.
     */
    private void toggleVoiceRecording(Button button) {
        VoiceRecordManager recorder = VoiceRecordManager.getInstance(this);
        if (recorder.getState() != VoiceRecordManager.STATE_RECORDING) {
            recorder.init();
            recorder.setSendAfterRecord(true);
            recorder.setListener(new VoiceSender());
            recorder.startRecording();
            if (recorder.getState() == VoiceRecordManager.STATE_RECORDING) {
                button.setText(R.string.chat_voice_stop);
            }
        } else {
            recorder.stopRecording();
            recorder.sendPendingRecording();
            button.setText(R.string.chat_voice);
        }
    }

    /** Sends the recorded voice to this conversation. */
    private class VoiceSender implements VoiceRecordManager.RecordListener {
        @Override
        public void onAttachmentCreated(Attachment att) {
            new ChatMessageSender(ChattingActivity.this).sendAttachment(conversationId, isGroup, att);
            loadMessages();
        }

        @Override
        public void onRecordStart() {
        }

        @Override
        public void onTimeChanged(long duration) {
        }

        @Override
        public void onRecordSuccess() {
        }

        @Override
        public void onRecordStop() {
        }

        @Override
        public void onUploadStart() {
        }

        @Override
        public void onUploadFailed() {
        }

        @Override
        public void onPlayStart() {
        }

        @Override
        public void onPlayStop() {
        }

        @Override
        public void onFloatViewMinimized() {
        }

        @Override
        public void onRecordPause() {
        }
    }

    /** The info page of the group, or of the other person (from the contact store when known). */
    private void openChatInfo() {
        Intent intent = new Intent(this, ConversationPersonDetailActivity.class);
        if (isGroup) {
            intent.putExtra("imGroupName", conversationId);
        } else {
            ContactPersonInfo person = ContactManager.getInstance(this).getContact(conversationId);
            if (person == null) {
                person = new ContactPersonInfo();
                person.setUid(conversationId);
                person.setName(titleView.getText().toString());
            }
            intent.putExtra("personInfo", person);
        }
        startActivityForResult(intent, REQUEST_CHAT_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user quit or dissolved the group: its chat closes.
        if (requestCode == REQUEST_CHAT_INFO && resultCode == ConversationPersonDetailActivity.RESULT_GROUP_EXITED) {
            finish();
        } else if (requestCode == REQUEST_CHAT_INFO) {
            loadMessages();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = new WeakReference<>(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (current.get() == this) {
            current.clear();
        }
    }

    /**
     * Reloads the conversation's messages from the chat store, leaving out blank ones (kept only
     * to hold the conversation's place), and marks them read.
     */
    protected void loadMessages() {
        messages.clear();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        if (conversation != null) {
            for (EMMessage message : conversation.getAllMessages()) {
                if (!TextUtils.isEmpty(getMessageText(message).trim())) {
                    messages.add(message);
                }
            }
            conversation.markAllMessagesAsRead();
        }
        adapter.notifyDataSetChanged();
    }

    private void scrollToTime(long time) {
        if (time <= 0) {
            messageList.setSelection(messages.size() - 1);
            return;
        }
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgTime() >= time) {
                messageList.setSelection(i);
                return;
            }
        }
    }

    private void sendText() {
        String text = inputEdit.getText().toString();
        if (TextUtils.isEmpty(text.trim()) || TextUtils.isEmpty(conversationId)) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(text, conversationId);
        message.setFrom(ApiUrls.getUid(this));
        new ChatMessageSender(this).sendMessage2(conversationId, isGroup, message);
        inputEdit.setText("");
        loadMessages();
        messageList.setSelection(messages.size() - 1);
    }

    /** The text shown for a message: a tip's text, a text body, or a placeholder for media. */
    private String getMessageText(EMMessage message) {
        try {
            return message.getJSONObjectAttribute("chatMessageTip").optString("msg");
        } catch (HyphenateException e) {
            // not a tip
        }
        if (message.getBody() instanceof EMTextMessageBody) {
            return ((EMTextMessageBody) message.getBody()).getMessage();
        } else if (message.getBody() instanceof EMImageMessageBody) {
            return getString(R.string.chat_image_message);
        } else if (message.getBody() instanceof EMVoiceMessageBody) {
            return getString(R.string.chat_voice_message);
        }
        return "";
    }
}
