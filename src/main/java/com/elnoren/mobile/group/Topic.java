package com.elnoren.mobile.group;

import android.os.Parcel;

/**
 * A group topic in the feed. Its forwardable part (id, title, content, images, group, share URL)
 * is the AttTopic it extends, so a Topic goes into an Attachment as it is.
 */
public class Topic extends AttTopic {

    public Topic() {
    }

    protected Topic(Parcel in) {
        super(in);
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
