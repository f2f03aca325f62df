/*
 * Turns one pushed JSON string into a typed chat message and holds the wire key names that the
 * message subclasses share. parse reads the "type" field, builds the matching subclass and fills
 * its fields with the read helpers. The helpers return "" or 0 for missing or unreadable values
 * instead of throwing. A second pass then sets the peer id and the send time on the result. Empty
 * input, an unknown type or a failed required check all yield null.
 */
package com.calvodor.chat.message;

import android.text.TextUtils;

import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;

import org.json.JSONException;
import org.json.JSONObject;

/**********************
 * 
 * 消息基类
 * 
 */
public abstract class ChatMessage2 {
    /**
     * Set by parse: the other user for MMS, the group id for GMG, JMG, LMG and GUP, and "gid" for
     * TRG. It stays unset for other types.
     */
    public String targetId; // 消息对端id

    /**
     * MMS_TYPE_* values are compared against the "mime" field after it has been upper-cased.
     */
    final static String MMS = "MMS", MMS_TYPE_TEXT = "TEXT", MMS_TYPE_IMAGE = "IMAGE", MMS_TYPE_FILE = "FILE", MMS_TYPE_AUDIO = "AUDIO", MMS_TYPE_VIDEO = "VIDEO", MMS_TYPE_CUSTOM = "CUSTOM";

    /**
     * Each code has its own branch in parse; any other "type" value makes parse return null
     * without logging.
     */
    final static String GMG = "GMG", JMG = "JMG", LMG = "LMG", GUP = "GUP", CMG = "CMG", MSR = "MSR", ODR = "ODR", MRD = "MRD", MRV = "MRV", MCS = "MCS", TRG = "TRG";

    final static String PARAMS_MSG_MESSAGE_ID_KEY = "id";// 消息ID

    final static String PARAMS_MSG_TYPE_KEY = "type";// 消息类型

    final static String PARAMS_MSG_FROM_KEY = "src";// 发送方id

    final static String PARAMS_MSG_SOURCE_KEY = "srcname";// username

    final static String PARAMS_MSG_TARGET_KEY = "dest";// 目标id

    final static String PARAMS_MSG_TIME_KEY = "time";// 消息时间

    final static String PARAMS_MSG_EXT_KEY = "ext"; // 用户自定义字段

    final static String PARAMS_MSG_GROUP_KEY = "group"; // 群id

    final static String PARAMS_MSG_SUMMARY_KEY = "msgsum"; // 消息摘要

    final static String PARAMS_MSG_MIME_KEY = "mime"; // 消息内容类型
    
    final static String PARAMS_MSG_NAME_KEY = "filename"; // 名称

    final static String PARAMS_MSG_TEXT_KEY = "text"; // 文本消息内容
    
    final static String PARAMS_MSG_DURATION_KEY = "duration"; // 音视频消息时长
    
    final static String PARAMS_MSG_FID_KEY = "fid"; // 资源ID
    
    final static String PARAMS_MSG_SIZE_KEY = "size"; // 资源大小
    
    final static String PARAMS_MSG_FTID_KEY = "ftid"; // 视频图片ID
    
    final static String PARAMS_MSG_WIDTH_KEY = "width"; // 图片宽度
    
    final static String PARAMS_MSG_HEIGHT_KEY = "height"; // 图片高度
    
    final static String PARAMS_MSG_REMIND_KEY = "remind"; // 提醒消息
    
    final static String PARAMS_MSG_TOTAL_KEY = "total"; // 总数
    
    final static String PARAMS_MSG_INVITER_KEY= "join"; // join

    final static String PARAMS_MSG_LEAVE_KEY = "leave";// leave
    
    final static String PARAMS_MSG_MASK_KEY= "mask"; // 群消息提醒
    
    /**
     * Same "id" key as the message id; the revoke, read and status branches read their target
     * message id from it.
     */
    final static String PARAMS_MSG_REVOKE_KEY= "id"; // 撤回消息id
    
    final static String PARAMS_MSG_STATUS_VALUE = "value"; // 消息状态值
    
    final static String PARAMS_MSG_GTRANSFER_GID = "gid"; // 转让群id
     
    final static String PARAMS_MSG_GTRANSFER_OWNER = "owner"; // 群新的拥有者
     
    /**
     * Holds the send time as a numeric string; readSendTime parses it.
     */
    final static String PARAMS_MSG_SENDTIME_KEY = "sl"; //  消息发送时间timestamp

    private final static String TAG = "b";

    // 消息发送时间
    public long sendTime = 0L;

    /**
     * Type code of the concrete message.
     */
    public abstract String getType();

    /**
     * 解析消息
     */
    public static ChatMessage2 parse(String chatPushInfo) {
        
        // Keeps the first parse error so it is logged only when no message could be built.
        Exception exception = null;
        ChatMessage2 message = null;
        // Null or empty input returns null at once.
        if (TextUtils.isEmpty(chatPushInfo)) {
            return null;
        }
        JSONObject jsonObject = null;
        String type = null;
        try {
            jsonObject = new JSONObject(chatPushInfo);
            // getString throws when "type" is absent; the catch stores the error and parse returns
            // null.
            type = jsonObject.getString(ChatMessage2.PARAMS_MSG_TYPE_KEY);
            if (MMS.equals(type)) {
                OfflineMessage tempMsg = new OfflineMessage();

                tempMsg.messageId = OfflineMessage.readString(jsonObject, PARAMS_MSG_MESSAGE_ID_KEY);
                tempMsg.sourceId = OfflineMessage.readString(jsonObject, PARAMS_MSG_FROM_KEY);
                tempMsg.time = OfflineMessage.readLong(jsonObject, PARAMS_MSG_TIME_KEY);
                tempMsg.sourceName = OfflineMessage.readString(jsonObject, PARAMS_MSG_SOURCE_KEY);
                tempMsg.ext = OfflineMessage.readString(jsonObject, PARAMS_MSG_EXT_KEY);
                tempMsg.destId = OfflineMessage.readString(jsonObject, PARAMS_MSG_TARGET_KEY);
                tempMsg.sendTime = OfflineMessage.readSendTime(jsonObject);

                tempMsg.summary = OfflineMessage.readString(jsonObject, PARAMS_MSG_SUMMARY_KEY);
                // readString gives "" for a missing "mime", so toUpperCase is safe there. An
                // unknown or empty mime type matches no branch and leaves the content fields at
                // their defaults. Upper-casing lets "image" match IMAGE.
                tempMsg.mimeType = OfflineMessage.readString(jsonObject, PARAMS_MSG_MIME_KEY).toUpperCase();
                if (MMS_TYPE_TEXT.equals(tempMsg.mimeType)) {
                    tempMsg.text = OfflineMessage.readString(jsonObject, PARAMS_MSG_TEXT_KEY);
                } else if (MMS_TYPE_IMAGE.equals(tempMsg.mimeType)) {
                    // Image, audio, video and file messages all carry fid, size and filename;
                    // images add width and height, audio and video add a duration, and video adds
                    // the thumbnail id "ftid".
                    tempMsg.fileId = OfflineMessage.readLong(jsonObject, PARAMS_MSG_FID_KEY);
                    tempMsg.fileSize = OfflineMessage.readLong(jsonObject, PARAMS_MSG_SIZE_KEY);
                    tempMsg.fileName = OfflineMessage.readString(jsonObject, PARAMS_MSG_NAME_KEY);
                    tempMsg.width = OfflineMessage.readInt(jsonObject, PARAMS_MSG_WIDTH_KEY);
                    tempMsg.height = OfflineMessage.readInt(jsonObject, PARAMS_MSG_HEIGHT_KEY);
                } else if (MMS_TYPE_AUDIO.equals(tempMsg.mimeType)) {
                    tempMsg.duration = OfflineMessage.readInt(jsonObject, PARAMS_MSG_DURATION_KEY);
                    tempMsg.fileId = OfflineMessage.readLong(jsonObject, PARAMS_MSG_FID_KEY);
                    tempMsg.fileSize = OfflineMessage.readLong(jsonObject, PARAMS_MSG_SIZE_KEY);
                    tempMsg.fileName = OfflineMessage.readString(jsonObject, PARAMS_MSG_NAME_KEY);
                } else if (MMS_TYPE_VIDEO.equals(tempMsg.mimeType)) {
                    tempMsg.duration = OfflineMessage.readInt(jsonObject, PARAMS_MSG_DURATION_KEY);
                    tempMsg.fileId = OfflineMessage.readLong(jsonObject, PARAMS_MSG_FID_KEY);
                    tempMsg.fileSize = OfflineMessage.readLong(jsonObject, PARAMS_MSG_SIZE_KEY);
                    tempMsg.fileName = OfflineMessage.readString(jsonObject, PARAMS_MSG_NAME_KEY);
                    tempMsg.thumbnailId = OfflineMessage.readLong(jsonObject, PARAMS_MSG_FTID_KEY);
                } else if (MMS_TYPE_FILE.equals(tempMsg.mimeType)) {
                    tempMsg.fileId = OfflineMessage.readLong(jsonObject, PARAMS_MSG_FID_KEY);
                    tempMsg.fileSize = OfflineMessage.readLong(jsonObject, PARAMS_MSG_SIZE_KEY);
                    tempMsg.fileName = OfflineMessage.readString(jsonObject, PARAMS_MSG_NAME_KEY);
                } else if (MMS_TYPE_CUSTOM.equals(tempMsg.mimeType)) {
                    // Custom messages reuse the "text" key for their payload.
                    tempMsg.text = OfflineMessage.readString(jsonObject, PARAMS_MSG_TEXT_KEY);
                }

                message = tempMsg;
            } else if (GMG.equals(type)) { // 群消息
                // The group branch reads the same fields as MMS plus "group" and, for text,
                // "remind"; it does not read "dest".
                GroupMessage tempMsg = new GroupMessage();
                tempMsg.groupId = GroupMessage.readString(jsonObject, PARAMS_MSG_GROUP_KEY);
                tempMsg.messageId = GroupMessage.readString(jsonObject, PARAMS_MSG_MESSAGE_ID_KEY);
                tempMsg.sourceId = GroupMessage.readString(jsonObject, PARAMS_MSG_FROM_KEY);
                tempMsg.time = GroupMessage.readLong(jsonObject, PARAMS_MSG_TIME_KEY);

                tempMsg.sourceName = GroupMessage.readString(jsonObject, PARAMS_MSG_SOURCE_KEY);
                tempMsg.ext = GroupMessage.readString(jsonObject, PARAMS_MSG_EXT_KEY);
                tempMsg.sendTime = GroupMessage.readSendTime(jsonObject);

                tempMsg.summary = GroupMessage.readString(jsonObject, PARAMS_MSG_SUMMARY_KEY);
                tempMsg.mimeType = GroupMessage.readString(jsonObject, PARAMS_MSG_MIME_KEY).toUpperCase();
                if (MMS_TYPE_TEXT.equals(tempMsg.mimeType)) {
                    tempMsg.text = GroupMessage.readString(jsonObject, PARAMS_MSG_TEXT_KEY);
                    tempMsg.remind = GroupMessage.readString(jsonObject, PARAMS_MSG_REMIND_KEY);
                } else if (MMS_TYPE_IMAGE.equals(tempMsg.mimeType)) {
                    tempMsg.fileId = GroupMessage.readLong(jsonObject, PARAMS_MSG_FID_KEY);
                    tempMsg.fileSize = GroupMessage.readLong(jsonObject, PARAMS_MSG_SIZE_KEY);
                    tempMsg.fileName = GroupMessage.readString(jsonObject, PARAMS_MSG_NAME_KEY);
                    tempMsg.width = GroupMessage.readInt(jsonObject, PARAMS_MSG_WIDTH_KEY);
                    tempMsg.height = GroupMessage.readInt(jsonObject, PARAMS_MSG_HEIGHT_KEY);
                } else if (MMS_TYPE_AUDIO.equals(tempMsg.mimeType)) {
                    tempMsg.duration = GroupMessage.readInt(jsonObject, PARAMS_MSG_DURATION_KEY);
                    tempMsg.fileId = GroupMessage.readLong(jsonObject, PARAMS_MSG_FID_KEY);
                    tempMsg.fileSize = GroupMessage.readLong(jsonObject, PARAMS_MSG_SIZE_KEY);
                    tempMsg.fileName = GroupMessage.readString(jsonObject, PARAMS_MSG_NAME_KEY);
                } else if (MMS_TYPE_VIDEO.equals(tempMsg.mimeType)) {
                    tempMsg.duration = GroupMessage.readInt(jsonObject, PARAMS_MSG_DURATION_KEY);
                    tempMsg.fileId = GroupMessage.readLong(jsonObject, PARAMS_MSG_FID_KEY);
                    tempMsg.fileSize = GroupMessage.readLong(jsonObject, PARAMS_MSG_SIZE_KEY);
                    tempMsg.fileName = GroupMessage.readString(jsonObject, PARAMS_MSG_NAME_KEY);
                    tempMsg.thumbnailId = GroupMessage.readLong(jsonObject, PARAMS_MSG_FTID_KEY);
                } else if (MMS_TYPE_FILE.equals(tempMsg.mimeType)) {
                    tempMsg.fileId = GroupMessage.readLong(jsonObject, PARAMS_MSG_FID_KEY);
                    tempMsg.fileSize = GroupMessage.readLong(jsonObject, PARAMS_MSG_SIZE_KEY);
                    tempMsg.fileName = GroupMessage.readString(jsonObject, PARAMS_MSG_NAME_KEY);
                } else if (MMS_TYPE_CUSTOM.equals(tempMsg.mimeType)) {
                    tempMsg.text = GroupMessage.readString(jsonObject, PARAMS_MSG_TEXT_KEY);
                }

                // A group message without a group id is rejected; the thrown exception lands in
                // the catch, so parse logs it and returns null.
                if (TextUtils.isEmpty(tempMsg.groupId)) {
                    throw new IllegalArgumentException("group id was null.");
                }
                message = tempMsg;
            } else if (JMG.equals(type)) { // 加群消息
                JoinGroupMessage tempMsg = new JoinGroupMessage();

                // Unlike the other branches, this read uses getString directly, so a missing
                // "group" throws JSONException and parse returns null. A missing "total" defaults
                // to 0.
                tempMsg.groupId = jsonObject.getString(PARAMS_MSG_GROUP_KEY);
                tempMsg.total = jsonObject.optInt(PARAMS_MSG_TOTAL_KEY, 0);

                tempMsg.sourceName = JoinGroupMessage.readString(jsonObject, PARAMS_MSG_SOURCE_KEY);
                // Joined members come from the "join" key as a single string.
                tempMsg.joinMembers = JoinGroupMessage.readString(jsonObject, PARAMS_MSG_INVITER_KEY);
                tempMsg.time = JoinGroupMessage.readLong(jsonObject, PARAMS_MSG_TIME_KEY);
                // Read through readLong, which lets getLong convert a numeric string. The value is
                // replaced later by readSendTime in the second pass.
                tempMsg.sendTime = JoinGroupMessage.readLong(jsonObject, PARAMS_MSG_SENDTIME_KEY);

                if (TextUtils.isEmpty(tempMsg.groupId)) {
                    throw new IllegalArgumentException("group id was null.");
                }
                message = tempMsg;
            } else if (LMG.equals(type)) {// leave
                // pack leave group message
                LeaveGroupMessage tempMsg = new LeaveGroupMessage();

                tempMsg.groupId = LeaveGroupMessage.readString(jsonObject, PARAMS_MSG_GROUP_KEY);
                tempMsg.total = LeaveGroupMessage.readInt(jsonObject, PARAMS_MSG_TOTAL_KEY);

                tempMsg.sourceName = LeaveGroupMessage.readString(jsonObject, PARAMS_MSG_SOURCE_KEY);
                tempMsg.leaveMembers = LeaveGroupMessage.readString(jsonObject, PARAMS_MSG_LEAVE_KEY);
                // Leave type comes from "ltype" and defaults to 0 when absent.
                tempMsg.leaveType = LeaveGroupMessage.readInt(jsonObject, "ltype");
                tempMsg.time = LeaveGroupMessage.readLong(jsonObject, PARAMS_MSG_TIME_KEY);
                tempMsg.sendTime = LeaveGroupMessage.readSendTime(jsonObject);

                if (TextUtils.isEmpty(tempMsg.groupId)) {
                    throw new IllegalArgumentException("group id was null.");
                }
                message = tempMsg;
            } else if (GUP.equals(type)) {
                GroupUpdateMessage tempMsg = new GroupUpdateMessage();
                // Group update messages carry only a group id and send time; the id is checked
                // before the send time is read.
                tempMsg.groupId = GroupUpdateMessage.readString(jsonObject, PARAMS_MSG_GROUP_KEY);
                if (TextUtils.isEmpty(tempMsg.groupId)) {
                    throw new IllegalArgumentException("group id was null.");
                }
                tempMsg.sendTime = GroupUpdateMessage.readSendTime(jsonObject);
                message = tempMsg;
            } else if (MSR.equals(type)) {
                // Receipt parsing is left entirely to ServerReceiptMessage.fromJson.
                message = ServerReceiptMessage.fromJson(jsonObject);
            } else if (CMG.equals(type)) {
                // pack create group message
                GroupCreateMessage tempMsg = new GroupCreateMessage();

                // Create-group messages do not check for an empty group id, so they are returned
                // even when "group" is missing.
                tempMsg.groupId = GroupCreateMessage.readString(jsonObject, PARAMS_MSG_GROUP_KEY);
                tempMsg.groupName = GroupCreateMessage.readString(jsonObject, "gname");
                tempMsg.total = GroupCreateMessage.readInt(jsonObject, PARAMS_MSG_TOTAL_KEY);
                tempMsg.time = GroupCreateMessage.readLong(jsonObject, PARAMS_MSG_TIME_KEY);

                tempMsg.sourceName = GroupCreateMessage.readString(jsonObject, PARAMS_MSG_SOURCE_KEY);
                tempMsg.description = GroupCreateMessage.readString(jsonObject, "descri");
                // The group reminder mask comes from "mask" and defaults to 0.
                tempMsg.mask = GroupCreateMessage.readInt(jsonObject, PARAMS_MSG_MASK_KEY);
                tempMsg.sendTime = GroupCreateMessage.readSendTime(jsonObject);

                message = tempMsg;
            } else if (MRV.equals(type)) {
                // pack revoke message
                MessageRevoke tempMsg = new MessageRevoke();
                tempMsg.messageId = MessageRevoke.readString(jsonObject, PARAMS_MSG_REVOKE_KEY);
                tempMsg.sendTime = MessageRevoke.readSendTime(jsonObject);
                message = tempMsg;
            } else if (MRD.equals(type)) {
                // pack read message
                MessageRead tempMsg = new MessageRead();
                // Read-receipt and status messages also take their message id from the "id" key.
                tempMsg.messageId = MessageRead.readString(jsonObject, PARAMS_MSG_REVOKE_KEY);
                tempMsg.sendTime = MessageRead.readSendTime(jsonObject);
                message = tempMsg;
            } else if (MCS.equals(type)) {
                // pack status message
                MessageStatus tempMsg = new MessageStatus();
                tempMsg.messageId = MessageStatus.readString(jsonObject, PARAMS_MSG_REVOKE_KEY);
                tempMsg.value = MessageStatus.readString(jsonObject, PARAMS_MSG_STATUS_VALUE);
                tempMsg.sendTime = MessageStatus.readSendTime(jsonObject);
                message = tempMsg;
            } else if (TRG.equals(type)) {
                // pack group transfer message
                GroupTransfer tempMsg = new GroupTransfer();
                // Ownership transfer uses "gid" for the group id rather than "group".
                tempMsg.groupId = GroupTransfer.readString(jsonObject, PARAMS_MSG_GTRANSFER_GID);
                tempMsg.owner = GroupTransfer.readString(jsonObject, PARAMS_MSG_GTRANSFER_OWNER);
                tempMsg.time = GroupTransfer.readLong(jsonObject, PARAMS_MSG_TIME_KEY);
                tempMsg.sourceName = GroupTransfer.readString(jsonObject, PARAMS_MSG_SOURCE_KEY);
                tempMsg.sendTime = GroupTransfer.readSendTime(jsonObject);
                message = tempMsg;
            } else if (ODR.equals(type)) {
                // pack offline message
                OfflineRecord tempMsg = new OfflineRecord();
                // An offline record carries only the chat id and send time.
                tempMsg.chatId = OfflineRecord.readString(jsonObject, "chatid");
                tempMsg.sendTime = OfflineRecord.readSendTime(jsonObject);
                message = tempMsg;
            } 
        } catch (Exception e) {
            exception = e;
        }

        // Reached with a null message when the type is unknown or a branch threw; only the second
        // case is logged.
        if (null == message) {
            // 未知类型时不记录日志
            if (null != exception) {
                RKCloudLog.w(TAG, "build -- error info=" + exception.getMessage());
            }
            return null;
        }
        // Errors in this second pass are only logged, and the already built message is still
        // returned.
        try {
            // 设置消息对端id：单聊取对方用户名，群相关消息取群id
            if (MMS.equals(type)) {
                // For a one-to-one message the peer is the receiver when the current user sent it,
                // otherwise the sender. With src "u1", dest "u2" and current user "u1", targetId
                // is "u2"; with src "u2" it is "u2".
                if (readString(jsonObject, PARAMS_MSG_SOURCE_KEY).equals(RKCloud.getUserName())) {
                    message.targetId = readString(jsonObject, PARAMS_MSG_TARGET_KEY);
                } else {
                    message.targetId = readString(jsonObject, PARAMS_MSG_SOURCE_KEY);
                }
            } else if (GMG.equals(type) || JMG.equals(type) || LMG.equals(type) || GUP.equals(type)) {
                // These group types take their peer id from "group". CMG, MSR, MRV, MRD, MCS and
                // ODR get no targetId here.
                message.targetId = readString(jsonObject, PARAMS_MSG_GROUP_KEY);
            } else if (TRG.equals(type)) {
                message.targetId = readString(jsonObject, PARAMS_MSG_GTRANSFER_GID);
            }
            // Overwrites the send time that every branch set, so the final value always comes from
            // readSendTime.
            message.sendTime = readSendTime(jsonObject);
        } catch (Exception e) {
            RKCloudLog.w(TAG, "build -- error info=" + e.getMessage());
        }
        return message;
    }

    /**
     * Returns the value for key, or "" when the key is absent or the read throws; only a
     * JSONException is logged.
     */
    static String readString(JSONObject object, String key) {
        try {
            if (object.has(key)) {
                return object.getString(key);
            }
        } catch (JSONException je) {
            RKCloudLog.w(TAG, "getString -- not find key =" + key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the value as a long, or 0 when the key is absent or the value cannot be converted.
     * getLong also accepts numeric strings, so "42" gives 42, and a non-numeric value is logged
     * and gives 0.
     */
    static long readLong(JSONObject object, String key) {
        try {
            if (object.has(key)) {
                return object.getLong(key);
            }
        } catch (JSONException je) {
            RKCloudLog.w(TAG, "getLong -- not find key =" + key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Works the same way as readLong but gives an int, falling back to 0.
     */
    static int readInt(JSONObject object, String key) {
        try {
            if (object.has(key)) {
                return object.getInt(key);
            }
        } catch (JSONException je) {
            RKCloudLog.w(TAG, "getInt -- not find key =" + key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads "sl" as a string and parses it; "12345" gives 12345. An absent or empty value gives 0,
     * and a non-numeric one throws NumberFormatException, which is caught and also gives 0.
     */
    static long readSendTime(JSONObject jsonObject) {
        try {
            String sl = jsonObject.optString(PARAMS_MSG_SENDTIME_KEY, null);
            if (!TextUtils.isEmpty(sl)) {
                return Long.parseLong(sl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    
}
