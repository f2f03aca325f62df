/*
 * Builds Hyphenate chat messages for text and attachments and hands them to the SDK's chat
 * manager. Each actual send goes through sendMessageWithCallback. It sets the recipient, chat type
 * and status, and wraps the caller's callback so a successful send is reported through
 * ChattingActivity. It then passes the message to ChatMessageHelper and logs an analytics event.
 * Attachments go out as a bracketed text body, with the attachment serialized to JSON under the
 * "attachment" attribute, except type 15 courses with msgStatus 1, which are only inserted locally
 * through ChatGroupManager. The shared chatIds list holds the group targets that addChatId fills
 * and sendAttachments(List, TaskCallback) reads.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.util.ChatMessageHelper;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.group.Attachment;
import com.gartetor.task.TaskCallback;
import com.elnoren.core.util.DisplayUtil;
import com.gartetor.common.JsonParser;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageSender extends BaseManager {
    public ChatMessageSender(Context context) {
        super(context);
    }

    /**
     * Sends with no caller callback and returns whatever sendMessageWithCallback returns, which is
     * always true.
     */
    public boolean sendMessage2(final String partnerId, boolean isGroup, final EMMessage message) {
        return sendMessageWithCallback(partnerId, isGroup, message, null);
    }


    /**
     * Only a true isGroup changes the chat type; otherwise the type set at creation stays. The
     * result is true once the message is handed to the SDK, not when delivery ends; the outcome
     * arrives through callback, which may be null.
     */
    public boolean sendMessageWithCallback(final String partnerId, boolean isGroup, final EMMessage message, final EMCallBack callback) {
        if (isGroup) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }

        message.setTo(partnerId);

        message.setStatus(EMMessage.Status.INPROGRESS);
        if (message.getBody() instanceof EMImageMessageBody) {
            EMImageMessageBody imageMessageBody = (EMImageMessageBody) message.getBody();
            // Image bodies get their local path rewritten by DisplayUtil.resolveImagePath before
            // the message is sent.
            imageMessageBody.setLocalUrl(DisplayUtil.resolveImagePath(imageMessageBody.getLocalUrl()));
        }

        // The wrapper is installed before sendMessage so status events from this send reach it; on
        // success the message is reported first, then the callback is forwarded.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                ChattingActivity.reportMessage(context, message);

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onError(i, s);
                }
            }

            @Override
            public void onProgress(int i, String s) {
                if (callback != null) {
                    callback.onProgress(i, s);
                }
            }
        });

        EMClient.getInstance().chatManager().sendMessage(message);

        // Runs right after sendMessage returns, whether or not the send later succeeds.
        ChatMessageHelper.getInstance().handleSentMessage(message);
        MobclickAgent.onEvent(context, "sendMessage");
        return true;
    }

    /**
     * 发送消息
     *
     * @param partnerId 接收方Id
     */
    public void sendTextMessage(String partnerId, boolean isGroup, String message) {
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody txtBody = new EMTextMessageBody(message);
        msg.addBody(txtBody);
        sendMessage2(partnerId, isGroup, msg);
    }

    /**
     * The body text is msg in brackets, e.g. "Image" becomes "[Image]". If attachmentJson is not
     * valid JSON, the stack trace is printed and the message still goes out without the attachment
     * attribute.
     */
    public boolean sendTextWithAttachment(String partnerId, boolean isGroup, String attachmentJson, String msg, EMCallBack callback) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody("[" + msg + "]");
        message.addBody(body);
        try {
            message.setAttribute("attachment", new JSONObject(attachmentJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendMessageWithCallback(partnerId, isGroup, message, callback);
    }

    private final List<String> chatIds = new ArrayList<>();

    /** Adds a group chat that sendAttachments sends to. */
    public void addChatId(String chatId) {
        // Skips ids already present, so a group is never sent the same batch twice.
        if (!chatIds.contains(chatId)) {
            chatIds.add(chatId);
        }
    }

    /** Sends every attachment to every group chat added, then calls the callback. */
    public void sendAttachments(List<Attachment> attachments, TaskCallback callback) {
        // Every attachment goes to every stored chat, so 2 chats and 3 attachments make 6 sends;
        // per-send results are ignored, and the callback gets null once the loop ends, even when
        // chatIds is empty.
        for (String chatId : chatIds) {
            for (Attachment att : attachments) {
                sendAttachment(chatId, true, att);
            }
        }
        if (callback != null) {
            callback.onPostExecute(null);
        }
    }

    public boolean sendAttachment(final String partnerId, final boolean isGroup, final Attachment att) {
        return sendAttachmentWithCallback(partnerId, isGroup, att, null);
    }

    /**
     * 发送单附件
     */
    public boolean sendAttachmentWithCallback(final String partnerId, final boolean isGroup, final Attachment att, final EMCallBack callback) {
        if (att == null) return false;
        // Type 15 attachments must carry an AttChatCourse; without one nothing is sent and false
        // is returned.
        if (att.getAttachmentType() == 15) {
            AttChatCourse course = att.getAtt_chat_course();
            if (course == null) return false;
            // 此状态下不发送，只在本地插入一条消息
            if (course.getMsgStatus() == 1) {
                EMMessage msg;
                // Course type 2 becomes a tip with the title, plus the subtitle on a new line when
                // it is non-empty, e.g. "A" and "B" give "A\nB"; other course types become an
                // attachment message. Both are built as GroupChat regardless of isGroup.
                if (course.getType() == 2) {
                    String str = course.getTitle();
                    if (!TextUtils.isEmpty(course.getSubTitle())) {
                        str += "\n" + course.getSubTitle();
                    }
                    msg = createTipMessage(partnerId, str);
                } else {
                    msg = createAttachmentMessage(partnerId, att);
                }
                ChatGroupManager.insertMessage(msg);
                return true;
            }
        }
        // All other cases, including type 15 courses with another msgStatus, send the whole
        // attachment as JSON with its type label as the body text.
        return sendTextWithAttachment(partnerId, isGroup, JsonParser.getInstance().toJson(att), att.getTypeLabel(), callback);
    }

    private EMMessage createTipMessage(String partnerId, String tip) {
        ChatMessageTip chatMessageTip = new ChatMessageTip();
        chatMessageTip.setMsg(tip);

        // Created as a received message with a blank body and the tip JSON under "chatMessageTip",
        // yet its sender is set to the current user id.
        EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody(" ");
        try {
            msg.setAttribute("chatMessageTip", new JSONObject(JsonParser.getInstance().toJson(chatMessageTip)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.addBody(body);
        msg.setFrom(ApiUrls.getUserId(context));
        msg.setTo(partnerId);
        msg.setChatType(EMMessage.ChatType.GroupChat);
        msg.setMsgTime(System.currentTimeMillis());
        return msg;
    }

    /**
     * 批量发送附件
     */
    public boolean sendAttachments(final String partnerId, final boolean isGroup, final List<Attachment> atts) {
        // A null or empty list returns false without sending anything.
        if (atts == null || atts.isEmpty()) return false;

        boolean result = true;
        for (Attachment att : atts) {
            // One failure makes the result false, but the loop still sends the remaining
            // attachments.
            if (!sendAttachment(partnerId, isGroup, att)) {
                result = false;
            }
        }
        return result;
    }

    private EMMessage createAttachmentMessage(String partnerId, Attachment att) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // Uses a fixed body text instead of the bracketed type label; the message is only inserted
        // locally, never passed to the SDK's send.
        EMTextMessageBody body = new EMTextMessageBody("欢迎使用");
        try {
            message.setAttribute("attachment", new JSONObject(JsonParser.getInstance().toJson(att)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(body);
        message.setFrom(ApiUrls.getUserId(context));
        message.setTo(partnerId);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setMsgTime(System.currentTimeMillis());
        return message;
    }
}
