/*
 * Holds one contacts person, filled from the server's JSON by Gson and passed between screens as a
 * Parcelable. The Parcel constructor and writeToParcel must read and write the same fields in the
 * same order. equals and hashCode make uid and puid the identity, and for uid "-1" equals also
 * compares phone and email. getShowName picks the remark or the real name, and
 * getShowName(Context) then looks the puid up in ContactManager's store.
 */
package com.elnoren.mobile.contacts;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.user.UserInfo;

/**
 * A person of the contacts: an organization member, a follower, a phone contact or a typed-in
 * phone/email (uid "-1"). Parsed from the server's JSON and handed between screens as a Parcelable.
 */
public class ContactPersonInfo implements Parcelable {

    /**
     * Typed-in contacts all carry "-1" here, which cannot tell them apart, so equals also compares
     * phone and email for them.
     */
    private String uid;
    private String puid;
    private String name;
    private String nick;
    private String uname;
    private String phone;
    private String email;
    private String pic;
    private String dept;
    private String deptID;
    private String dxfid;
    private String fid;
    /** The class a course member was picked from (class receiver pickers). */
    private String classId;
    private String schoolname;
    private String fullpinyin;
    private String simplepinyin;
    private String showName;
    private String showDesc;
    /**
     * insertAll stores this as text in the person table's cata column when no cata is given.
     */
    private int cata;
    /**
     * addPersonsToGroup sends a person of type 4 without the uid.
     */
    private int type;
    private int showType;
    private int status;
    private int topsign;
    private boolean canDel;
    private UserFlowerData userFlowerData;

    public ContactPersonInfo() {
    }

    /**
     * Reads must follow writeToParcel field for field; a new field has to go in at the same place
     * in both, or every later field shifts.
     */
    protected ContactPersonInfo(Parcel in) {
        uid = in.readString();
        puid = in.readString();
        name = in.readString();
        nick = in.readString();
        uname = in.readString();
        phone = in.readString();
        email = in.readString();
        pic = in.readString();
        dept = in.readString();
        deptID = in.readString();
        dxfid = in.readString();
        fid = in.readString();
        classId = in.readString();
        schoolname = in.readString();
        fullpinyin = in.readString();
        simplepinyin = in.readString();
        showName = in.readString();
        showDesc = in.readString();
        cata = in.readInt();
        type = in.readInt();
        showType = in.readInt();
        status = in.readInt();
        topsign = in.readInt();
        // The boolean travels as one byte, 1 or 0; any nonzero byte reads as true.
        canDel = in.readByte() != 0;
        // The class loader of UserFlowerData lets the nested Parcelable be rebuilt, and a null
        // written by writeParcelable reads back as null.
        userFlowerData = in.readParcelable(UserFlowerData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(puid);
        dest.writeString(name);
        dest.writeString(nick);
        dest.writeString(uname);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(pic);
        dest.writeString(dept);
        dest.writeString(deptID);
        dest.writeString(dxfid);
        dest.writeString(fid);
        dest.writeString(classId);
        dest.writeString(schoolname);
        dest.writeString(fullpinyin);
        dest.writeString(simplepinyin);
        dest.writeString(showName);
        dest.writeString(showDesc);
        dest.writeInt(cata);
        dest.writeInt(type);
        dest.writeInt(showType);
        dest.writeInt(status);
        dest.writeInt(topsign);
        dest.writeByte((byte) (canDel ? 1 : 0));
        // writeParcelable accepts a null and marks it, so a person without flower data still
        // parcels.
        dest.writeParcelable(userFlowerData, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors inside, so no flags.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild people, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<ContactPersonInfo> CREATOR = new Creator<ContactPersonInfo>() {
        @Override
        public ContactPersonInfo createFromParcel(Parcel in) {
            return new ContactPersonInfo(in);
        }

        @Override
        public ContactPersonInfo[] newArray(int size) {
            return new ContactPersonInfo[size];
        }
    };

    /**
     * The same person: same uid and puid. Typed-in contacts all have uid "-1", so for them the
     * phone and email must match too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactPersonInfo)) {
            return false;
        }
        ContactPersonInfo other = (ContactPersonInfo) o;
        // Uid and puid must match first, both compared null-safely with TextUtils.equals.
        if (!TextUtils.equals(uid, other.uid) || !TextUtils.equals(puid, other.puid)) {
            return false;
        }
        // For any uid but "-1", that is enough. Two typed-in contacts with uid "-1", the same puid
        // and the same phone but different emails are not equal.
        return !"-1".equals(uid) || (TextUtils.equals(phone, other.phone) && TextUtils.equals(email, other.email));
    }

    @Override
    public int hashCode() {
        // Only uid and puid are hashed, so people equal under equals always share a hash; typed-in
        // contacts with the same puid collide here but are still told apart by equals.
        return (uid == null ? 0 : uid.hashCode()) * 31 + (puid == null ? 0 : puid.hashCode());
    }

    /** True when the name, pinyin, phone or email contains the pattern. */
    public boolean isSearchResult(String pattern) {
        // A null or empty pattern matches nothing, so an empty search box yields no results.
        if (TextUtils.isEmpty(pattern)) {
            return false;
        }
        // Both sides are lowercased, the remark name is searched too, and null fields are skipped.
        String p = pattern.toLowerCase();
        for (String s : new String[]{name, showName, fullpinyin, simplepinyin, phone, email}) {
            if (s != null && s.toLowerCase().contains(p)) {
                return true;
            }
        }
        return false;
    }

    /** The remark name if one is set, else the real name. */
    public String getShowName() {
        // An empty remark counts as none.
        return TextUtils.isEmpty(showName) ? name : showName;
    }

    /** The name as the current user knows this person, from the local contacts. */
    public String getShowName(Context context) {
        // Goes through the ContactManager singleton on each call, so every call costs a database
        // query.
        return ContactManager.getInstance(context).getDisplayName(puid, getShowName());
    }

    /** This person as a UserInfo, for the views that show a user. */
    public UserInfo toUserInfo() {
        // Only the id, puid, name, phone, email and picture carry over, and the name fills both
        // the name and the real name.
        UserInfo user = new UserInfo();
        user.setId(uid);
        user.setPuid(puid);
        user.setName(name);
        user.setRealName(name);
        user.setPhone(phone);
        user.setEmail(email);
        user.setAvatarUrl(pic);
        return user;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public String getUname() {
        return uname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setDeptID(String deptID) {
        this.deptID = deptID;
    }

    public String getDxfid() {
        return dxfid;
    }

    public String getFid() {
        return fid;
    }

    public String getClassId() {
        return classId;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getFullpinyin() {
        return fullpinyin;
    }

    public String getSimplepinyin() {
        return simplepinyin;
    }

    public String getShowDesc() {
        return showDesc;
    }

    public void setShowDesc(String showDesc) {
        this.showDesc = showDesc;
    }

    public int getCata() {
        return cata;
    }

    public void setCata(int cata) {
        this.cata = cata;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getStatus() {
        return status;
    }

    public int getTopsign() {
        return topsign;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public boolean isCanDel() {
        return canDel;
    }

    public void setCanDel(boolean canDel) {
        this.canDel = canDel;
    }

    public UserFlowerData getUserFlowerData() {
        return userFlowerData;
    }

    public void setUserFlowerData(UserFlowerData userFlowerData) {
        this.userFlowerData = userFlowerData;
    }
}
