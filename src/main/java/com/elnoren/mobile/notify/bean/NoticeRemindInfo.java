/*
 * Holds a notice's unread-reminder settings as four channel pairs, each an int flag and a long
 * time, and makes them Parcelable so they can be passed between components. The Parcel constructor
 * reads the fields in the same order that writeToParcel writes them, and CREATOR joins the two for
 * the framework. The getters and setters are plain, and the field names and types match
 * NoticeUploadParam's reminder fields so values can be moved across one by one.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unread reminder settings of a notice: which channels (SMS, email, voice call, in-app) remind the
 * receivers who have not read it, and when (milliseconds since the epoch).
 */
public class NoticeRemindInfo implements Parcelable {

    /**
     * Until a setter runs, every flag and time is 0.
     */
    private int send_msg_sms;
    private int send_msg_email;
    /**
     * The first time belongs to the SMS flag, and the email time is stored separately.
     */
    private long send_msg_time;
    private long send_email_time;
    private int send_msg_voice;
    private long send_voice_time;
    private int send_msg_app;
    private long send_app_time;

    public NoticeRemindInfo() {
    }

    /**
     * Ints and longs alternate, so the order is load-bearing: reading a long where an int was
     * written shifts every later field and yields nonsense values.
     */
    protected NoticeRemindInfo(Parcel in) {
        send_msg_sms = in.readInt();
        send_msg_email = in.readInt();
        send_msg_time = in.readLong();
        send_email_time = in.readLong();
        send_msg_voice = in.readInt();
        send_voice_time = in.readLong();
        send_msg_app = in.readInt();
        send_app_time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must stay identical to the reads in the Parcel constructor above.
        dest.writeInt(send_msg_sms);
        dest.writeInt(send_msg_email);
        dest.writeLong(send_msg_time);
        dest.writeLong(send_email_time);
        dest.writeInt(send_msg_voice);
        dest.writeLong(send_voice_time);
        dest.writeInt(send_msg_app);
        dest.writeLong(send_app_time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework finds this field by name to rebuild instances and calls newArray when it needs
     * an array of them.
     */
    public static final Creator<NoticeRemindInfo> CREATOR = new Creator<NoticeRemindInfo>() {
        @Override
        public NoticeRemindInfo createFromParcel(Parcel in) {
            return new NoticeRemindInfo(in);
        }

        @Override
        public NoticeRemindInfo[] newArray(int size) {
            return new NoticeRemindInfo[size];
        }
    };

    public int getSend_msg_sms() {
        return send_msg_sms;
    }

    public void setSend_msg_sms(int send_msg_sms) {
        this.send_msg_sms = send_msg_sms;
    }

    public int getSend_msg_email() {
        return send_msg_email;
    }

    public void setSend_msg_email(int send_msg_email) {
        this.send_msg_email = send_msg_email;
    }

    public long getSend_msg_time() {
        return send_msg_time;
    }

    /**
     * Any long is stored without checks, including 0 or a time already past.
     */
    public void setSend_msg_time(long send_msg_time) {
        this.send_msg_time = send_msg_time;
    }

    public long getSend_email_time() {
        return send_email_time;
    }

    public void setSend_email_time(long send_email_time) {
        this.send_email_time = send_email_time;
    }

    public int getSend_msg_voice() {
        return send_msg_voice;
    }

    public void setSend_msg_voice(int send_msg_voice) {
        this.send_msg_voice = send_msg_voice;
    }

    public long getSend_voice_time() {
        return send_voice_time;
    }

    public void setSend_voice_time(long send_voice_time) {
        this.send_voice_time = send_voice_time;
    }

    public int getSend_msg_app() {
        return send_msg_app;
    }

    /**
     * Like the other flag setters, this accepts any int; the class gives no meaning to particular
     * values.
     */
    public void setSend_msg_app(int send_msg_app) {
        this.send_msg_app = send_msg_app;
    }

    public long getSend_app_time() {
        return send_app_time;
    }

    /**
     * As with the other channels, the flag and its time are set by separate calls, so one can
     * change without the other.
     */
    public void setSend_app_time(long send_app_time) {
        this.send_app_time = send_app_time;
    }
}
