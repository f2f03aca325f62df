package com.elnoren.mobile.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.group.Group;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * The receivers picked for a notice or a chat: groups, classes, departments, people and chat
 * groups. People are kept by the source they were picked from (a kind number the screens share,
 * e.g. 11 contacts, 13 person groups); a person added without a kind counts under its type.
 * Departments likewise carry the flag they were picked with.
 */
public class SelPersonInfo implements Parcelable {

    public ArrayList<Group> list_group = new ArrayList<>();
    public ArrayList<Clazz> list_clazz = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> list_dept = new ArrayList<>();
    public ArrayList<ContactPersonInfo> list_person = new ArrayList<>();
    public ArrayList<AttChatGroup> list_chat_group = new ArrayList<>();

    /**
     * Keyed by identity, not equals, so two equal person objects from different screens each keep
     * their own kind. An entry stays after its person leaves list_person, until updateData().
     */
    private final IdentityHashMap<ContactPersonInfo, Integer> personKinds = new IdentityHashMap<>();
    private final IdentityHashMap<ContactsDepartmentInfo, Boolean> deptFlags = new IdentityHashMap<>();

    public SelPersonInfo() {
    }

    protected SelPersonInfo(Parcel in) {
        in.readTypedList(list_group, Group.CREATOR);
        in.readTypedList(list_clazz, Clazz.CREATOR);
        in.readTypedList(list_dept, ContactsDepartmentInfo.CREATOR);
        in.readTypedList(list_person, ContactPersonInfo.CREATOR);
        in.readTypedList(list_chat_group, AttChatGroup.CREATOR);
        // kinds[i] belongs to list_person.get(i) and flags[i] to list_dept.get(i). This relies on
        // writeToParcel writing one entry per list item, in list order.
        int[] kinds = in.createIntArray();
        for (int i = 0; i < kinds.length; i++) {
            personKinds.put(list_person.get(i), kinds[i]);
        }
        boolean[] flags = in.createBooleanArray();
        for (int i = 0; i < flags.length; i++) {
            deptFlags.put(list_dept.get(i), flags[i]);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list_group);
        dest.writeTypedList(list_clazz);
        dest.writeTypedList(list_dept);
        dest.writeTypedList(list_person);
        dest.writeTypedList(list_chat_group);
        int[] kinds = new int[list_person.size()];
        for (int i = 0; i < kinds.length; i++) {
            // A person added without a kind is written with its type, so after a round trip every
            // person carries an explicit kind.
            kinds[i] = kindOf(list_person.get(i));
        }
        dest.writeIntArray(kinds);
        boolean[] deptFlagArray = new boolean[list_dept.size()];
        for (int i = 0; i < deptFlagArray.length; i++) {
            // A department added without a flag is written as false.
            deptFlagArray[i] = flagOf(list_dept.get(i));
        }
        dest.writeBooleanArray(deptFlagArray);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelPersonInfo> CREATOR = new Creator<SelPersonInfo>() {
        @Override
        public SelPersonInfo createFromParcel(Parcel in) {
            return new SelPersonInfo(in);
        }

        @Override
        public SelPersonInfo[] newArray(int size) {
            return new SelPersonInfo[size];
        }
    };

    private int kindOf(ContactPersonInfo person) {
        Integer kind = personKinds.get(person);
        return kind != null ? kind : person.getType();
    }

    private boolean flagOf(ContactsDepartmentInfo dept) {
        Boolean flag = deptFlags.get(dept);
        // A department added without a flag counts as false.
        return flag != null && flag;
    }

    /** The people picked under any of the given kinds. */
    public ArrayList<ContactPersonInfo> getPersonList(int... kinds) {
        ArrayList<ContactPersonInfo> list = new ArrayList<>();
        for (ContactPersonInfo person : list_person) {
            int kind = kindOf(person);
            // break adds a person only once even when the same kind is passed twice, e.g.
            // getPersonList(11, 11).
            for (int k : kinds) {
                if (kind == k) {
                    list.add(person);
                    break;
                }
            }
        }
        return list;
    }

    /** Replaces the people of one kind with the list. */
    public void setPersonList(ArrayList<ContactPersonInfo> persons, int kind) {
        // removeAll matches by equals, so a person equal to one of this kind is removed too, even
        // if it was stored under another kind. Their kinds stay in personKinds until updateData().
        list_person.removeAll(getPersonList(kind));
        addPersonList(persons, kind);
    }

    /** Adds the people under one kind, skipping those already picked. */
    public void addPersonList(List<ContactPersonInfo> persons, int kind) {
        for (ContactPersonInfo person : persons) {
            // contains uses equals: a person equal to one already picked is skipped and keeps the
            // kind it was first added with.
            if (!list_person.contains(person)) {
                list_person.add(person);
                personKinds.put(person, kind);
            }
        }
    }

    /** Adds the people under their own type. */
    public void addPersonList(List<ContactPersonInfo> persons) {
        for (ContactPersonInfo person : persons) {
            // addItem stores no kind, so kindOf falls back to the person's type.
            addItem(person);
        }
    }

    public ArrayList<ContactsDepartmentInfo> getDepartmentList(boolean flag) {
        ArrayList<ContactsDepartmentInfo> list = new ArrayList<>();
        for (ContactsDepartmentInfo dept : list_dept) {
            if (flagOf(dept) == flag) {
                list.add(dept);
            }
        }
        return list;
    }

    /** Replaces the departments picked with this flag by the list. */
    public void setDepartmentInfoList(ArrayList<ContactsDepartmentInfo> depts, boolean flag) {
        list_dept.removeAll(getDepartmentList(flag));
        // Each department is added even when already in list_dept. Its flag is set or overwritten
        // by identity.
        for (ContactsDepartmentInfo dept : depts) {
            list_dept.add(dept);
            deptFlags.put(dept, flag);
        }
    }

    /** Adds a group, class, department, person or chat group once; other objects are ignored. */
    public void addItem(Object item) {
        if (item instanceof Group) {
            addOnce(list_group, (Group) item);
        } else if (item instanceof Clazz) {
            addOnce(list_clazz, (Clazz) item);
        } else if (item instanceof ContactsDepartmentInfo) {
            addOnce(list_dept, (ContactsDepartmentInfo) item);
        } else if (item instanceof ContactPersonInfo) {
            addOnce(list_person, (ContactPersonInfo) item);
        } else if (item instanceof AttChatGroup) {
            addOnce(list_chat_group, (AttChatGroup) item);
        }
    }

    /**
     * contains uses each type's equals. For people that means the same uid and puid, plus phone
     * and email for uid "-1".
     */
    private <T> void addOnce(List<T> list, T item) {
        if (!list.contains(item)) {
            list.add(item);
        }
    }

    /**
     * The item's type is not checked, so every list is tried. remove drops only the first equal
     * entry, and the item's kind or flag stays until updateData().
     */
    public void removeItem(Object item) {
        list_group.remove(item);
        list_clazz.remove(item);
        list_dept.remove(item);
        list_person.remove(item);
        list_chat_group.remove(item);
    }

    public void clear() {
        list_group.clear();
        list_clazz.clear();
        list_dept.clear();
        list_person.clear();
        list_chat_group.clear();
        // The identity maps are cleared too, so nothing from the last pick carries over.
        personKinds.clear();
        deptFlags.clear();
    }

    /** A copy of every person picked, whatever the kind. */
    public ArrayList<ContactPersonInfo> getList_person_all() {
        // The caller may change the copy without touching list_person.
        return new ArrayList<>(list_person);
    }

    /**
     * Drops the kind and flag kept for people and departments no longer in the lists, and, when
     * removeRepeats is set, people picked twice under different kinds.
     */
    public void updateData(boolean removeRepeats) {
        // retainAll asks list_person.contains, which uses equals. A key survives while an equal
        // person is still picked, even if that person is a different object.
        personKinds.keySet().retainAll(list_person);
        deptFlags.keySet().retainAll(list_dept);
        if (removeRepeats) {
            ArrayList<ContactPersonInfo> unique = new ArrayList<>();
            for (ContactPersonInfo person : list_person) {
                // Keeps the first of equal people, with its position and kind. The maps were
                // pruned before this loop, so the dropped copies' kinds stay until the next call.
                if (!unique.contains(person)) {
                    unique.add(person);
                }
            }
            list_person.clear();
            list_person.addAll(unique);
        }
    }

    public int getSize() {
        // Counts every entry in all five lists, duplicates included.
        return list_group.size() + list_clazz.size() + list_dept.size() + list_person.size() + list_chat_group.size();
    }

    public SelDataInfo getSelDataInfo() {
        // Order: groups, classes, departments, people, then chat groups.
        SelDataInfo data = new SelDataInfo();
        data.addAll(list_group);
        data.addAll(list_clazz);
        data.addAll(list_dept);
        data.addAll(list_person);
        data.addAll(list_chat_group);
        return data;
    }
}
