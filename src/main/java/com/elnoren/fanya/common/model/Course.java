/*
 * Parcels a course with its classes and chapters. Scalar fields go first, then a class count and
 * each class's fields without its course, then the chapter list as one Serializable. The
 * constructor reads them back in the same order and points each class's course at the new Course.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A course with its classes and chapters. role 1 is the teacher's view.
 */
public class Course implements Parcelable {

    public String id;
    public String name;
    public String objectid;
    public String imageurl;
    public String teacherfactor;
    public String infocontent;
    public String bulletformat;
    public String classscore;
    public int role;
    public int isMirror;
    public int defaultShowCatalog;
    public boolean canStudy;
    public ArrayList<Clazz> clazzList;
    public ArrayList<Knowledge> chapterList;

    public Course() {
    }

    protected Course(Parcel in) {
        id = in.readString();
        name = in.readString();
        objectid = in.readString();
        imageurl = in.readString();
        teacherfactor = in.readString();
        infocontent = in.readString();
        bulletformat = in.readString();
        classscore = in.readString();
        role = in.readInt();
        isMirror = in.readInt();
        defaultShowCatalog = in.readInt();
        canStudy = in.readInt() == 1;
        // A count of -1 stands for a null list and restores null. 0 restores an empty list, so the
        // two cases stay distinct.
        int count = in.readInt();
        if (count >= 0) {
            clazzList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Clazz clazz = new Clazz(in, false);
                // Back-link for the course that the class's fields omit; without it clazz.course
                // would stay null after unparcelling.
                clazz.course = this;
                clazzList.add(clazz);
            }
        }
        // Unchecked cast: the whole ArrayList with its Knowledge items comes back as one
        // Java-serialized object, and a null list round-trips as null.
        chapterList = (ArrayList<Knowledge>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(objectid);
        dest.writeString(imageurl);
        dest.writeString(teacherfactor);
        dest.writeString(infocontent);
        dest.writeString(bulletformat);
        dest.writeString(classscore);
        dest.writeInt(role);
        dest.writeInt(isMirror);
        dest.writeInt(defaultShowCatalog);
        dest.writeInt(canStudy ? 1 : 0);
        // -1 marks a null list so the reader can tell it from an empty one. Example: two classes
        // write 2 followed by two field blocks.
        dest.writeInt(clazzList == null ? -1 : clazzList.size());
        if (clazzList != null) {
            for (Clazz clazz : clazzList) {
                // writeFields skips clazz.course, which points back to this course; writing it
                // would serialize the course again from inside itself.
                clazz.writeFields(dest);
            }
        }
        dest.writeSerializable(chapterList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel in) {
            return new Course(in);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };
}
