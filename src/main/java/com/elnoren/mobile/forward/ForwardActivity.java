/*
 * Lets the user pick a chat conversation to forward into, or branch off to a contact picker or a
 * QR card. onCreate lists every conversation and keeps conversations and the shown names in the
 * same order, so a tapped position finds its conversation. Attachments come from the "attachments"
 * extra or, when that is absent, from converting "sourceData". sendTo sends each attachment as a
 * text message carrying its JSON, then each local picture as an image, and the activity then
 * closes with RESULT_OK. A RESULT_OK from the QR card closes it the same way.
 */
package com.elnoren.mobile.forward;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.chat.manager.ChatContactManager;
import com.elnoren.mobile.chat.manager.ChatGroupManager;
import com.elnoren.mobile.common.ExtraConstants;
import com.elnoren.mobile.contacts.ui.ContactsListFragment;
import com.elnoren.mobile.group.Attachment;
import com.gartetor.common.JsonParser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Forwards into a chat: lists the conversations, and sends the forwarded attachments ("sourceData"
 * or "attachments") and pictures to the one tapped, then closes with RESULT_OK.
 */
public class ForwardActivity extends AppCompatActivity {

    private static final int REQUEST_QRCODE = 1;
    /**
     * Kept in the same order as the names list built in onCreate, so position i in the list view
     * is conversations.get(i).
     */
    private final List<EMConversation> conversations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
        List<String> names = new ArrayList<>();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations()) {
            conversations.add(conversation);
            EMGroup group = conversation.isGroup() ? ChatGroupManager.getGroup(conversation.conversationId()) : null;
            // A group conversation whose group is found shows the group's name; any other
            // conversation shows its id.
            names.add(group != null ? ChatContactManager.getInstance(this).getGroupName(group) : conversation.conversationId());
        }
        // A person is picked in the contacts list in forward mode, which asks for a text to send
        // with the pictures and attachments.
        findViewById(R.id.tvForwardToContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SourceData sourceData = getIntent().getParcelableExtra("sourceData");
                Intent intent = new Intent(ForwardActivity.this, FragmentContainerActivity.class)
                        .putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, ContactsListFragment.class.getName())
                        .putExtra(ExtraConstants.EXTRA_FROM, ExtraConstants.MODE_FORWARD)
                        .putExtra("showDeptList", true)
                        .putParcelableArrayListExtra("attachmentList", getAttachments());
                // Pictures are passed on only when sourceData holds a picture list; they are
                // copied into an ArrayList for the extra.
                if (sourceData != null && sourceData.getPictureInfoList() != null) {
                    intent.putParcelableArrayListExtra("pictureList", new ArrayList<>(sourceData.getPictureInfoList()));
                }
                startActivity(intent);
            }
        });
        // An attachment can also go out as a QR card of its share link, forwarded as a picture.
        final ArrayList<Attachment> attachments = getAttachments();
        View qrCodeView = findViewById(R.id.tvForwardAsQRCode);
        // Hidden when there is nothing to put on a QR card, for example when sourceData holds only
        // pictures.
        qrCodeView.setVisibility(attachments.isEmpty() ? View.GONE : View.VISIBLE);
        qrCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardHelper.forwardAsQRCode(ForwardActivity.this, attachments, REQUEST_QRCODE);
            }
        });
        ListView listView = (ListView) findViewById(R.id.lvForwardTargets);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // RESULT_OK is set as soon as sendTo returns.
                sendTo(conversations.get(position));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private ArrayList<Attachment> getAttachments() {
        SourceData sourceData = getIntent().getParcelableExtra("sourceData");
        // An "attachments" extra is used even when it is empty; sourceData is converted only when
        // that extra is absent. Each call builds a new list.
        ArrayList<Attachment> attachments = getIntent().getParcelableArrayListExtra("attachments");
        if (attachments == null) {
            attachments = new ArrayList<>();
            // Null when sourceData has none of the parts ForwardHelper.toAttachment converts,
            // which leaves the list empty.
            Attachment attachment = sourceData != null ? ForwardHelper.toAttachment(sourceData) : null;
            if (attachment != null) {
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    private void sendTo(EMConversation conversation) {
        SourceData sourceData = getIntent().getParcelableExtra("sourceData");
        for (Attachment attachment : getAttachments()) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            // One text message goes out per attachment. Its body is the type label in brackets,
            // and the full attachment goes in the "attachment" attribute as JSON.
            message.addBody(new EMTextMessageBody("[" + attachment.getTypeLabel() + "]"));
            try {
                message.setAttribute("attachment", new JSONObject(JsonParser.getInstance().toJson(attachment)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            send(conversation, message);
        }
        if (sourceData != null && sourceData.getPictureInfoList() != null) {
            for (ForwardPictureInfo picture : sourceData.getPictureInfoList()) {
                // Pictures known only by a server URL are skipped, and only local files are sent
                // as images. Example: one attachment plus two pictures, one of them with a local
                // path, sends two messages.
                if (picture.getLocalPath() != null) {
                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
                    message.addBody(new EMImageMessageBody(new File(picture.getLocalPath())));
                    send(conversation, message);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QR card did the forwarding itself, so this screen closes and reports the same
        // success.
        if (requestCode == REQUEST_QRCODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void send(EMConversation conversation, EMMessage message) {
        message.setTo(conversation.conversationId());
        message.setFrom(ApiUrls.getUid(this));
        // Group conversations are sent as group chats; all others keep the message's default chat
        // type.
        if (conversation.isGroup()) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
    }
}
