/*
 * Keeps the contacts data on the device in one SQLite database, reached through a single instance
 * built on the application context. Person rows carry a few plain columns used only to filter,
 * search and group, plus the whole person as Gson JSON, and every read rebuilds people from that
 * JSON alone. Follow rows hold a status and a top flag per uid, and group and member rows hold the
 * user's person groups. Group changes go to the server first through ServerTask, whose onSuccess
 * writes the local tables only when the reply's result is 1, before the listener's onPostExecute
 * sees the reply.
 */
package com.elnoren.mobile.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.common.JsonParser;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.FileDownloader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The local contacts store (SQLite): the organization's people ("cata" persons, deptid ''), the
 * people cached per department or team (cata "16"/"17" with their deptid), the follow relations
 * with their top flag, and the user's person groups.
 */
public class ContactManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "contacts.db";
    private static final String PERSON = "person";
    private static final String FRIEND = "friend";
    private static final String GROUP = "person_group";
    private static final String MEMBER = "group_member";
    /** Rows of the organization itself, as against the per-department caches. */
    private static final String ORG = "deptid = ''";

    private static ContactManager instance;
    private final Context context;
    private final Gson gson = new Gson();

    public static synchronized ContactManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the single long-lived
            // instance never holds on to an Activity.
            instance = new ContactManager(context.getApplicationContext());
        }
        return instance;
    }

    private ContactManager(Context context) {
        // Version 1; raising it makes onUpgrade drop every table with all its rows and build them
        // again empty.
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no unique key, so one person can have several rows: one for the
        // organization and one per department or team cache. The _id order is the insertion order
        // that queryPersons sorts by.
        db.execSQL("CREATE TABLE " + PERSON + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, puid TEXT, "
                + "name TEXT, fullpinyin TEXT, simplepinyin TEXT, phone TEXT, email TEXT, cata TEXT, "
                + "deptid TEXT, json TEXT)");
        // No key here either. updateFriend and updateTop keep one row per uid by updating first
        // and inserting only when no row matched, and they set only uid, status and top, so puid
        // stays empty in the rows they write.
        db.execSQL("CREATE TABLE " + FRIEND + " (uid TEXT, puid TEXT, status INTEGER, top INTEGER)");
        // The id is the server's group id, not a generated one, and it is what the conflict rules
        // in createGroup and addPersonsToGroup key on.
        db.execSQL("CREATE TABLE " + GROUP + " (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE " + MEMBER + " (groupid INTEGER, uid TEXT, puid TEXT, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : new String[]{PERSON, FRIEND, GROUP, MEMBER}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    // ---- people ----

    /** Removes every stored person. */
    public void clear() {
        // Only person rows go; follow relations and person groups stay.
        getWritableDatabase().delete(PERSON, null, null);
    }

    /** Stores the organization's people. */
    public void insertAll(List<ContactPersonInfo> persons) {
        // A null cata stores each person's own cata as text, so 0 becomes "0"; the empty deptid is
        // what ORG matches.
        insert(persons, null, "");
    }

    /** Replaces the people cached for one department (cata "16") or team (cata "17"). */
    public void savePersons(List<ContactPersonInfo> persons, String cata, String deptId) {
        SQLiteDatabase db = getWritableDatabase();
        // Only rows with both this cata and this deptId go, so savePersons(list, "16", "d1")
        // leaves the organization rows and every other cache as they were.
        db.delete(PERSON, "cata = ? AND deptid = ?", new String[]{cata, deptId});
        insert(persons, cata, deptId);
    }

    public List<ContactPersonInfo> getPersons(String cata, String deptId) {
        return queryPersons("cata = ? AND deptid = ?", new String[]{cata, deptId}, null);
    }

    public void deletePerson(String puid, String deptId) {
        // The deptId limits the delete; passing "" removes the person from the organization rows
        // only.
        getWritableDatabase().delete(PERSON, "puid = ? AND deptid = ?", new String[]{puid, deptId});
    }

    /** The people of the organization (org true) or everyone stored, once each. */
    public List<ContactPersonInfo> getAllPersons(boolean org) {
        // Grouping by uid and puid returns a person cached under several departments once. With
        // org false, the organization rows and all caches are read together.
        return queryPersons(org ? ORG : null, null, "uid, puid");
    }

    public int getPersonCount(boolean org) {
        return getCount(org);
    }

    public int count(boolean org) {
        return getCount(org);
    }

    public int getCount(boolean org) {
        // Counts rows with no grouping, so with org false a person cached under two departments
        // counts twice.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + PERSON + (org ? " WHERE " + ORG : ""), null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public List<ContactPersonInfo> searchPersons(String keyword) {
        return search(keyword, false);
    }

    /** People whose name, pinyin, phone or email contains the keyword, once each. */
    public List<ContactPersonInfo> search(String keyword, boolean org) {
        // The keyword is bound five times wrapped in %, so it matches anywhere in a column.
        // SQLite's LIKE ignores ASCII case, and a % or _ in the keyword acts as a wildcard.
        String like = "%" + keyword + "%";
        // The ORs sit in parentheses so that the ORG condition appended below applies to all five
        // of them, not just the last.
        String selection = "(name LIKE ? OR fullpinyin LIKE ? OR simplepinyin LIKE ? OR phone LIKE ? OR email LIKE ?)";
        return queryPersons(org ? selection + " AND " + ORG : selection, new String[]{like, like, like, like, like}, "uid, puid");
    }

    /** The stored person with this uid, or null. */
    public ContactPersonInfo getContact(String uid) {
        // When several rows share the uid, the first stored one, by _id, is returned.
        List<ContactPersonInfo> list = queryPersons("uid = ?", new String[]{uid}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public String getShowName(String puid, String name) {
        return getDisplayName(puid, name);
    }

    /** The name the user knows this person by: the stored remark name, else the given name. */
    public String getDisplayName(String puid, String name) {
        // An empty puid skips the lookup. Each stored row for the puid is tried in _id order, and
        // because ContactPersonInfo.getShowName falls back to the stored name, the first row with
        // a remark or a name wins. The given name comes back only when no row has either.
        if (!TextUtils.isEmpty(puid)) {
            List<ContactPersonInfo> list = queryPersons("puid = ?", new String[]{puid}, null);
            for (ContactPersonInfo person : list) {
                String showName = person.getShowName();
                if (!TextUtils.isEmpty(showName)) {
                    return showName;
                }
            }
        }
        return name;
    }

    private void insert(List<ContactPersonInfo> persons, String cata, String deptId) {
        SQLiteDatabase db = getWritableDatabase();
        // The batch commits once; an exception before setTransactionSuccessful makes
        // endTransaction roll back every row of this call.
        db.beginTransaction();
        try {
            for (ContactPersonInfo person : persons) {
                ContentValues values = new ContentValues();
                values.put("uid", person.getUid());
                values.put("puid", person.getPuid());
                values.put("name", person.getName());
                values.put("fullpinyin", person.getFullpinyin());
                values.put("simplepinyin", person.getSimplepinyin());
                values.put("phone", person.getPhone());
                values.put("email", person.getEmail());
                values.put("cata", cata != null ? cata : String.valueOf(person.getCata()));
                values.put("deptid", deptId);
                // The whole person is serialized, so fields without a column of their own, such as
                // pic or showName, survive and come back on read.
                values.put("json", gson.toJson(person));
                db.insert(PERSON, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private List<ContactPersonInfo> queryPersons(String selection, String[] args, String groupBy) {
        List<ContactPersonInfo> list = new ArrayList<>();
        // Only the JSON column is read back, while the other columns serve the where clause; rows
        // come in _id order.
        Cursor cursor = getReadableDatabase().query(PERSON, new String[]{"json"}, selection, args, groupBy, null, "_id");
        try {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), ContactPersonInfo.class));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // ---- follow relations ----

    /** Records that the user follows this person; followed tells whether they follow back. */
    public void updateFriend(String uid, boolean followed) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // 2 means following each other and 1 one way, matching getFriendStatusByUid. If no row has
        // this uid, the update returns 0 and a row is inserted with top 0.
        values.put("status", followed ? 2 : 1);
        if (db.update(FRIEND, values, "uid = ?", new String[]{uid}) == 0) {
            values.put("uid", uid);
            values.put("top", 0);
            db.insert(FRIEND, null, values);
        }
    }

    public void removeFriend(String uid, String puid) {
        // The two ids are ORed, so a row matching either one goes; concatenating with "" turns a
        // null id into the text "null".
        getWritableDatabase().delete(FRIEND, "uid = ? OR puid = ?", new String[]{"" + uid, "" + puid});
    }

    public int getFollowState(String uid) {
        return getFriendStatusByUid(uid);
    }

    /** 0 not followed, 1 followed, 2 following each other. */
    public int getFriendStatusByUid(String uid) {
        // With no row for the uid, queryInt returns 0, the not-followed state.
        return queryInt("SELECT status FROM " + FRIEND + " WHERE uid = ?", uid);
    }

    public int getFriendStatusByPuid(String puid) {
        // The numbered ?1 is bound once and used twice. A row matches by its own puid, or by a uid
        // that some person row pairs with this puid, which covers rows written without a puid.
        return queryInt("SELECT status FROM " + FRIEND + " WHERE puid = ?1 OR uid IN (SELECT uid FROM "
                + PERSON + " WHERE puid = ?1)", puid);
    }

    /** True when the user follows the person (status 1 or 2). */
    public boolean isFriend(String puid) {
        return getFriendStatusByPuid(puid) != 0;
    }

    /** Pins the person to the top ("特别关注"). */
    public void setTop(String uid) {
        // Creates a row with status 0 when none exists, so a pinned person can still read as not
        // followed.
        updateTop(uid, 1);
    }

    public void cancelTop(String uid) {
        updateTop(uid, 0);
    }

    public boolean isSpecialAttention(String uid) {
        return queryInt("SELECT top FROM " + FRIEND + " WHERE uid = ?", uid) == 1;
    }

    private void updateTop(String uid, int top) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("top", top);
        if (db.update(FRIEND, values, "uid = ?", new String[]{uid}) == 0) {
            values.put("uid", uid);
            values.put("status", 0);
            db.insert(FRIEND, null, values);
        }
    }

    private int queryInt(String sql, String arg) {
        // rawQuery refuses a null selection argument, so the "" concatenation binds the text
        // "null" instead.
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{"" + arg});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // ---- person groups ----

    public PersonGroup getPersonGroup(String id) {
        // SQLite applies the id column's integer affinity to the bound text, so "12" matches group
        // 12.
        List<PersonGroup> list = queryGroups("SELECT id, name FROM " + GROUP + " WHERE id = ?", id);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<PersonGroup> getPersonGroups() {
        List<PersonGroup> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(GROUP, new String[]{"id", "name"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                list.add(new PersonGroup(cursor.getInt(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The people added to a person group from this device. */
    public List<ContactPersonInfo> getGroupMembers(int groupId) {
        List<ContactPersonInfo> list = new ArrayList<>();
        // Members come back in no set order, and each JSON is the person as it was when added.
        Cursor cursor = getReadableDatabase().query(MEMBER, new String[]{"json"}, "groupid = ?",
                new String[]{String.valueOf(groupId)}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), ContactPersonInfo.class));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public List<PersonGroup> getGroupsByUid(String uid) {
        return queryGroups("SELECT g.id, g.name FROM " + GROUP + " g JOIN " + MEMBER
                + " m ON m.groupid = g.id WHERE m.uid = ?", uid);
    }

    public List<PersonGroup> getGroupsByPuid(String puid) {
        return queryGroups("SELECT g.id, g.name FROM " + GROUP + " g JOIN " + MEMBER
                + " m ON m.groupid = g.id WHERE m.puid = ?", puid);
    }

    private List<PersonGroup> queryGroups(String sql, String arg) {
        List<PersonGroup> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{arg});
        try {
            while (cursor.moveToNext()) {
                list.add(new PersonGroup(cursor.getInt(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Creates a person group on the server and keeps it locally. The listener gets the
     * TData&lt;PersonGroup&gt; reply, or null when the request failed.
     */
    public void createGroup(final String name, TaskListener listener) {
        // Passing pairs makes ServerTask POST the request.
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("uid", ApiUrls.getUid(context)));
        pairs.add(new BasicNameValuePair("gid", ""));
        pairs.add(new BasicNameValuePair("name", name));
        pairs.add(new BasicNameValuePair("fids", ""));
        new ServerTask(ApiUrls.getCreateFriendGroupUrl(), pairs, new TypeToken<TData<PersonGroup>>() {
        }.getType(), listener) {
            @Override
            void onSuccess(TData data) {
                // The reply's data is cast to PersonGroup, as the TypeToken above declares; with
                // no data nothing is stored. The requested name is used when the server sends
                // none, and CONFLICT_REPLACE overwrites a local group with the same id.
                PersonGroup group = (PersonGroup) data.getData();
                if (group != null) {
                    ContentValues values = new ContentValues();
                    values.put("id", group.getId());
                    values.put("name", group.getName() != null ? group.getName() : name);
                    getWritableDatabase().insertWithOnConflict(GROUP, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        }.startTask();
    }

    /** Renames a person group on the server, then locally. The listener gets the TData reply. */
    public void renameGroup(final String id, final String name, TaskListener listener) {
        // No pairs, so ServerTask sends a GET; the id and the new name travel in the URL.
        new ServerTask(ApiUrls.getRenameFriendGroupUrl(context, id, name), null, new TypeToken<TData<String>>() {
        }.getType(), listener) {
            @Override
            void onSuccess(TData data) {
                // If no local group has this id, the update changes nothing.
                ContentValues values = new ContentValues();
                values.put("name", name);
                getWritableDatabase().update(GROUP, values, "id = ?", new String[]{id});
            }
        }.startTask();
    }

    /**
     * Adds people to a person group on the server, then to the local member list. Type 4 people
     * (not users yet) go without a uid. The listener gets the TDataList reply.
     */
    public void addPersonsToGroup(final String name, final String id, final List<ContactPersonInfo> persons, TaskListener listener) {
        // org.json drops a key whose value is null, so a person without a phone or email is sent
        // without that key. A JSONException stops the loop, and the people already added are still
        // sent.
        JSONArray users = new JSONArray();
        try {
            for (ContactPersonInfo p : persons) {
                JSONObject user = new JSONObject();
                if (p.getType() != 4) {
                    user.put("uid", p.getUid());
                }
                user.put("name", p.getName());
                user.put("phone", p.getPhone());
                user.put("email", p.getEmail());
                users.put(user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("users", users.toString()));
        new ServerTask(ApiUrls.getAddPersonUrl(id), pairs, new TypeToken<TDataList<ContactPersonInfo>>() {
        }.getType(), listener) {
            @Override
            void onSuccess(TData data) {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues group = new ContentValues();
                group.put("id", id);
                group.put("name", name);
                // IGNORE makes sure the group row exists without overwriting a name already
                // stored.
                db.insertWithOnConflict(GROUP, null, group, SQLiteDatabase.CONFLICT_IGNORE);
                // Each call appends one member row per person, without checking whether one is
                // already stored for this group.
                for (ContactPersonInfo p : persons) {
                    ContentValues values = new ContentValues();
                    values.put("groupid", id);
                    values.put("uid", p.getUid());
                    values.put("puid", p.getPuid());
                    // Stores the full person, with its uid, even for type 4 people whose uid was
                    // not sent.
                    values.put("json", gson.toJson(p));
                    db.insert(MEMBER, null, values);
                }
            }
        }.startTask();
    }

    /**
     * One request to the server: POSTs the pairs (a GET when there are none), parses the reply
     * into type and, on result 1, lets onSuccess update the local store before the listener runs.
     */
    private abstract class ServerTask extends MyAsyncTask<Void, Void, Object> {
        private final String url;
        private final List<NameValuePair> pairs;
        private final Type type;

        ServerTask(String url, List<NameValuePair> pairs, Type type, TaskListener listener) {
            this.url = url;
            this.pairs = pairs;
            this.type = type;
            setListener(listener);
        }

        /**
         * Called from doInBackground right after parsing, only when the result is 1, and before
         * the reply reaches onPostExecute.
         */
        abstract void onSuccess(TData data);

        @Override
        protected void onPreExecute() {
            if (getListener() != null) {
                getListener().onPreExecute();
            }
        }

        @Override
        protected Object doInBackground(Void... params) {
            // A null pair list means a GET; otherwise the pairs are POSTed. A null body, meaning
            // the request failed, makes the listener get null.
            String body = pairs == null ? FileDownloader.getString(url) : FileDownloader.post(url, pairs);
            if (body == null) {
                return null;
            }
            TData data = JsonParser.getInstance().fromJson(body, type);
            // A null parse or any result other than 1 leaves the local store alone, but the
            // listener still gets the parsed reply.
            if (data != null && data.getResult() == 1) {
                onSuccess(data);
            }
            return data;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (getListener() != null) {
                getListener().onPostExecute(result);
            }
        }
    }
}
