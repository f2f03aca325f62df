package com.elnoren.mobile.contacts.bean;

import com.elnoren.mobile.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The organization's people as the server sends them: one list of users per category ("cata",
 * e.g. 2 and 6 are people the user added, so they may be deleted).
 */
public class CataPersons {

    private List<Cata> catas;

    /** Writes each category number into its users. */
    public void updateCata() {
        if (catas == null) {
            return;
        }
        for (Cata cata : catas) {
            if (cata.userList != null) {
                for (ContactPersonInfo person : cata.userList) {
                    person.setCata(cata.cata);
                }
            }
        }
    }

    /** The users of all categories in one list. */
    public List<ContactPersonInfo> getAllUserList() {
        List<ContactPersonInfo> list = new ArrayList<>();
        if (catas != null) {
            for (Cata cata : catas) {
                if (cata.userList != null) {
                    list.addAll(cata.userList);
                }
            }
        }
        return list;
    }

    public static class Cata {
        private int cata;
        private List<ContactPersonInfo> userList;
    }
}
