/*
 * Room entity for one user's reading settings, keyed by userId. It can also be passed between
 * Android components as a Parcelable. Room uses the no-argument constructor and the setters; the
 * @Ignore constructors are for application code and unparcelling.
 */
package com.elnoren.reader.db;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;

@Entity(tableName = "Preference")
public class Preference implements Parcelable {

    /**
     * Non-null primary key, giving one row per user.
     */
    @PrimaryKey
    @NonNull
    private String userId;
    private int style;
    private int textLevel;
    private int brightness;

    /**
     * Nullable in the table; rows that existed before the 1-to-2 migration hold null here.
     */
    private String fontId_ZH;
    private String fontId_EN;

    /**
     * Room builds rows through this constructor and then fills them with the setters.
     */
    public Preference() {
    }

    @Ignore
    public Preference(@NonNull String userId, int style, int textLevel, int brightness, String fontId_ZH, String fontId_EN) {
        this.userId = userId;
        this.style = style;
        this.textLevel = textLevel;
        this.brightness = brightness;
        this.fontId_ZH = fontId_ZH;
        this.fontId_EN = fontId_EN;
    }

    @Ignore
    protected Preference(Parcel in) {
        userId = in.readString();
        style = in.readInt();
        textLevel = in.readInt();
        brightness = in.readInt();
        fontId_ZH = in.readString();
        fontId_EN = in.readString();
    }

    /**
     * Required by Parcelable to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<Preference> CREATOR = new Creator<Preference>() {
        @Override
        public Preference createFromParcel(Parcel in) {
            return new Preference(in);
        }

        @Override
        public Preference[] newArray(int size) {
            return new Preference[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeInt(style);
        dest.writeInt(textLevel);
        dest.writeInt(brightness);
        dest.writeString(fontId_ZH);
        dest.writeString(fontId_EN);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    public String toString() {
        return "Preference{" +
                "userId='" + userId + '\'' +
                ", style=" + style +
                ", textLevel=" + textLevel +
                ", brightness=" + brightness +
                ", fontId_ZH='" + fontId_ZH + '\'' +
                ", fontId_EN='" + fontId_EN + '\'' +
                '}';
    }

    public int getTextLevel() {
        return textLevel;
    }

    public void setTextLevel(int textLevel) {
        this.textLevel = textLevel;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public String getFontId_ZH() {
        return fontId_ZH;
    }

    public void setFontId_ZH(String fontId_ZH) {
        this.fontId_ZH = fontId_ZH;
    }

    public String getFontId_EN() {
        return fontId_EN;
    }

    public void setFontId_EN(String fontId_EN) {
        this.fontId_EN = fontId_EN;
    }

}
