/*
 * Serializable holder of one person's profile, so the whole object can travel in an Intent or
 * Bundle extra. Phone and email are kept as given; hiddenPhone and hiddenEmail only carry the hide
 * flags, and nothing in this class blanks either value. Most fields have a matching getter and
 * setter with no checks, so any string, null or int passes straight through.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * A person's profile page data: ids, names, avatar, contact details (hidden when hiddenPhone /
 * hiddenEmail is 1), unit and department, and the settings between the user and this person.
 */
public class UserProfile implements Serializable {

    private String uid;
    private String puid;
    private String name;
    /**
     * nick has a getter but no setter here, as do hiddenPhone, hiddenEmail and rights; they stay
     * null or 0 unless reflection-based parsing or Java deserialization fills them.
     */
    private String nick;
    private String pic;
    private String phone;
    private String email;
    private int hiddenPhone;
    private int hiddenEmail;
    private String fid;
    private String schoolname;
    private String dept;
    private int sex;
    private int rights;
    private int isShield;
    private int sign_ban;
    /**
     * inviteCode and inviteCodeUrl are set separately, and nothing here keeps the two in step with
     * each other.
     */
    private String inviteCode;
    private String inviteCodeUrl;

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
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

    public int getHiddenPhone() {
        return hiddenPhone;
    }

    public int getHiddenEmail() {
        return hiddenEmail;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getRights() {
        return rights;
    }

    public int getIsShield() {
        return isShield;
    }

    public void setIsShield(int isShield) {
        this.isShield = isShield;
    }

    public int getSign_ban() {
        return sign_ban;
    }

    public void setSign_ban(int sign_ban) {
        this.sign_ban = sign_ban;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getInviteCodeUrl() {
        return inviteCodeUrl;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setInviteCodeUrl(String inviteCodeUrl) {
        this.inviteCodeUrl = inviteCodeUrl;
    }
}
