/*
 * Carries the attachment list to the forward screen across a Parcel, for example inside an Intent
 * extra. The Parcel constructor and writeToParcel must stay in step: the list goes out with
 * writeTypedList and comes back with createTypedArrayList through Attachment.CREATOR, and CREATOR
 * rebuilds instances through that constructor.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * What a forward screen forwards: the attachments, of which the QR card shows the first.
 */
public class ForwardParams implements Parcelable {

    private List<Attachment> attachmentList;

    public ForwardParams() {
    }

    protected ForwardParams(Parcel in) {
        // A list written as null comes back as null, not as an empty list, so callers of
        // getAttachmentList must allow for null.
        attachmentList = in.createTypedArrayList(Attachment.CREATOR);
    }

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(attachmentList);
    }

    public static final Creator<ForwardParams> CREATOR = new Creator<ForwardParams>() {
        @Override
        public ForwardParams createFromParcel(Parcel in) {
            return new ForwardParams(in);
        }

        @Override
        public ForwardParams[] newArray(int size) {
            return new ForwardParams[size];
        }
    };
}
