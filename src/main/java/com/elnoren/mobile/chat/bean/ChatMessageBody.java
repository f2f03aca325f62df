/*
 * Carries a message to be sent, its type and its body, across a Parcel so it can travel between
 * screens. writeToParcel writes the type name, then either the text or the image's local path, and
 * for images a flag for sending the original image. The Parcel constructor reads these fields back
 * in the same order and rebuilds the body from them.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.File;

/**
 * A message to send, handed between screens: its type and its body. Text bodies travel as their
 * text, image bodies as their local file path.
 */
public class ChatMessageBody implements Parcelable {

    private EMMessage.Type type;
    private EMMessageBody messageBody;

    public ChatMessageBody() {
    }

    /**
     * Reads in the order writeToParcel wrote: the type name, the content string, and for images
     * the original-image flag. Any mismatch would shift every later read. For types other than TXT
     * and IMAGE, the body stays null.
     */
    protected ChatMessageBody(Parcel in) {
        type = EMMessage.Type.valueOf(in.readString());
        String content = in.readString();
        if (type == EMMessage.Type.TXT) {
            messageBody = new EMTextMessageBody(content);
        } else if (type == EMMessage.Type.IMAGE) {
            EMImageMessageBody body = new EMImageMessageBody(new File(content));
            body.setSendOriginalImage(in.readInt() == 1);
            messageBody = body;
        }
    }

    public EMMessage.Type getType() {
        return type;
    }

    public void setType(EMMessage.Type type) {
        this.type = type;
    }

    public EMMessageBody getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(EMMessageBody messageBody) {
        this.messageBody = messageBody;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        if (messageBody instanceof EMTextMessageBody) {
            dest.writeString(((EMTextMessageBody) messageBody).getMessage());
        } else if (messageBody instanceof EMImageMessageBody) {
            dest.writeString(((EMImageMessageBody) messageBody).getLocalUrl());
            dest.writeInt(((EMImageMessageBody) messageBody).isSendOriginalImage() ? 1 : 0);
        } else {
            // Fills the content slot so the reader, which always reads one string after the type,
            // stays aligned.
            dest.writeString(null);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatMessageBody> CREATOR = new Creator<ChatMessageBody>() {
        @Override
        public ChatMessageBody createFromParcel(Parcel in) {
            return new ChatMessageBody(in);
        }

        @Override
        public ChatMessageBody[] newArray(int size) {
            return new ChatMessageBody[size];
        }
    };
}
