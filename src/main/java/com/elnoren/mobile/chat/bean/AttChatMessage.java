/*
 * Parcels a reference to one chat message as two strings, the conversation id and then the message
 * id, which the Parcel constructor reads back in that same order.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat message sent as an attachment: the conversation and the message in it.
 */
public class AttChatMessage implements Parcelable {

    private String conversationId;
    private String messageId;

    public AttChatMessage() {
    }

    /**
     * Both ids are strings, so reading them in a different order from writeToParcel would swap
     * them silently.
     */
    protected AttChatMessage(Parcel in) {
        conversationId = in.readString();
        messageId = in.readString();
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getMessageId() {
        return messageId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationId);
        dest.writeString(messageId);
    }

    /**
     * Android rebuilds AttChatMessage objects, and arrays of them, through this public static
     * creator.
     */
    public static final Creator<AttChatMessage> CREATOR = new Creator<AttChatMessage>() {
        @Override
        public AttChatMessage createFromParcel(Parcel in) {
            return new AttChatMessage(in);
        }

        @Override
        public AttChatMessage[] newArray(int size) {
            return new AttChatMessage[size];
        }
    };
}
