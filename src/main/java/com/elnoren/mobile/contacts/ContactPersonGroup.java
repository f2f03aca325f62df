package com.elnoren.mobile.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * A run of contacts under one heading: the first pinyin letter in the A-Z order, or an empty
 * heading when the list is not grouped by letter.
 */
public class ContactPersonGroup {
    private String headPinyin;
    /**
     * Starts empty and is handed out as is; callers fill the group through getPersonList().
     */
    private List<ContactPersonInfo> personList = new ArrayList<>();

    public ContactPersonGroup(String headPinyin) {
        this.headPinyin = headPinyin;
    }

    public String getHeadPinyin() {
        return headPinyin;
    }

    public List<ContactPersonInfo> getPersonList() {
        return personList;
    }
}
