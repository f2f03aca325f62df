package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.bean.ChatGroupInfo;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.gartetor.task.TaskCallback;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows chat groups with the people in them: a group's display name and member avatars come from
 * the contacts, and people met in the contact list are remembered to fill in later searches.
 */
public class ChatContactManager {

    /**
     * An unnamed group's title uses at most three member names, and its picture uses at most four
     * avatars.
     */
    private static final int MAX_NAMES = 3;
    private static final int MAX_PICS = 4;

    private static ChatContactManager instance;

    private final Context context;
    private final Map<String, ContactPersonInfo> knownPersons = new HashMap<>();

    private ChatContactManager(Context context) {
        // Keeps the application context, because the singleton outlives any activity that first
        // asks for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used. Later callers' contexts are ignored.
     */
    public static synchronized ChatContactManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatContactManager(context);
        }
        return instance;
    }

    /** The course chat details of a class the user studies in. */
    public static ChatCourseInfo toChatCourseInfo(Clazz clazz) {
        ChatCourseInfo info = new ChatCourseInfo();
        info.setBbsid(clazz.bbsid);
        info.setChatid(clazz.chatid);
        // Always the student view of the class: isTeacher is never true here.
        info.setIsTeacher(false);
        info.setClassid(clazz.id);
        // clazz.course must be set, or this throws.
        info.setCourseid(clazz.course.id);
        info.setCoursename(clazz.course.name);
        info.setTeacherfactor(clazz.course.teacherfactor);
        info.setImageUrl(clazz.course.imageurl);
        info.setClassscore(clazz.course.classscore);
        return info;
    }

    /** The group's name, or for an unnamed group the names of its first members, e.g. "A、B、C". */
    public String getGroupName(EMGroup group) {
        if (!ChatGroupManager.isUnnamed(group)) {
            return group.getGroupName();
        }
        return joinMemberNames(group.getMembers());
    }

    /**
     * Tests the snapshot's name directly, using the same emptiness rule that isUnnamed applies to
     * an EMGroup.
     */
    public String getGroupName(ChatGroupInfo group) {
        if (!TextUtils.isEmpty(group.getGroupName())) {
            return group.getGroupName();
        }
        return joinMemberNames(group.getMembers());
    }

    /** Adds the avatar URLs of the group's first members to pics and returns it. */
    public List<String> getGroupPics(EMGroup group, List<String> pics) {
        // pics is not cleared. Avatars already in it count toward MAX_PICS, so a list with four
        // entries gets nothing added.
        return addMemberPics(group.getMembers(), pics);
    }

    public List<String> getGroupPics(ChatGroupInfo group, List<String> pics) {
        return addMemberPics(group.getMembers(), pics);
    }

    /**
     * Saves the settings JSON as the group description in the background; the callback gets
     * Boolean true on success.
     */
    public void updateGroupDescription(final String groupId, final JSONObject json, final TaskCallback callback) {
        // The callback runs on the main thread. A failed save is only logged and reported as
        // false.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    EMClient.getInstance().groupManager().changeGroupDescription(groupId, json.toString());
                    return true;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }.execute();
    }

    /** Remembers the persons shown in the contact list. */
    public synchronized void updateContacts(List<ContactPersonInfo> persons) {
        // Persons without a uid are skipped. A later entry with the same uid replaces the earlier
        // one.
        for (ContactPersonInfo person : persons) {
            if (!TextUtils.isEmpty(person.getUid())) {
                knownPersons.put(person.getUid(), person);
            }
        }
    }

    /** Gives persons without a name the name remembered for their uid. */
    public synchronized void fillInfo(List<ContactPersonInfo> persons) {
        for (ContactPersonInfo person : persons) {
            ContactPersonInfo known = knownPersons.get(person.getUid());
            // Only empty names are filled. A name the person already has is never replaced.
            if (known != null && TextUtils.isEmpty(person.getName())) {
                person.setName(known.getName());
            }
        }
    }

    private ContactPersonInfo findPerson(String uid) {
        // The lock covers only the map lookup, so it is not held while ContactManager is asked.
        synchronized (this) {
            ContactPersonInfo known = knownPersons.get(uid);
            if (known != null) {
                return known;
            }
        }
        return ContactManager.getInstance(context).getContact(uid);
    }

    private String joinMemberNames(List<String> members) {
        StringBuilder names = new StringBuilder();
        int count = 0;
        for (String uid : members) {
            if (count == MAX_NAMES) {
                break;
            }
            ContactPersonInfo person = findPerson(uid);
            // A member with no known name shows as their uid. For example, members a, b, c, d,
            // with only b known as "Y", give "a、Y、c"; d is past the limit of three.
            String name = person != null && !TextUtils.isEmpty(person.getName()) ? person.getName() : uid;
            if (count > 0) {
                names.append('、');
            }
            names.append(name);
            count++;
        }
        return names.toString();
    }

    private List<String> addMemberPics(List<String> members, List<String> pics) {
        for (String uid : members) {
            // Members without an avatar are skipped and not counted, so the four pictures may come
            // from later members.
            if (pics.size() == MAX_PICS) {
                break;
            }
            ContactPersonInfo person = findPerson(uid);
            if (person != null && !TextUtils.isEmpty(person.getPic())) {
                pics.add(person.getPic());
            }
        }
        return pics;
    }
}
