package com.elnoren.mobile.notify.bean;

import com.elnoren.mobile.contacts.ContactPersonInfo;

import java.util.List;

/**
 * The receivers of a notice as the server lists them: the "to" entries (datas), the persons among
 * them (users) and the cc entries (tocc).
 */
public class NoticeDetailsPersonnel {

    /**
     * There are no setters, so these lists are only filled by deserialization. Any of them may be
     * null.
     */
    private List<NoticePersonnelInfo> datas;
    private List<ContactPersonInfo> users;
    private List<NoticePersonnelInfo> tocc;

    public List<NoticePersonnelInfo> getDatas() {
        return datas;
    }

    public List<ContactPersonInfo> getUsers() {
        return users;
    }

    public List<NoticePersonnelInfo> getTocc() {
        return tocc;
    }
}
