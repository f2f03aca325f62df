/*
 * Stores schedule entries and their labels in two SQLite tables, ScheduleTable and LabelTable, and
 * turns rows back into ScheduleInfo and ScheduleLabelInfo objects. One shared instance holds the
 * application context and a ScheduleDbHelper, and each database method opens the database itself,
 * so callers need no set-up step beyond getInstance. Writes put the logged-in user id into the
 * account column when there is one, and most reads filter by account. Rows saved with no user stay
 * out of those reads until updateAccount or updateLabelAccount gives them an account.
 * getGroupedSchedules combines the label and schedule queries into one flat list with header
 * entries.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.util.ListUtils;
import com.gartetor.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The database methods catch their own exceptions, print them and signal failure through the
 * return value: -1 from inserts, 0 from updates, deletes and counts, null from single-row lookups
 * and an empty list from list queries.
 */
public class ScheduleDao {
    /**
     * Created lazily on the first getInstance call and reused for the rest of the process.
     */
    private static ScheduleDao instance;
    /**
     * Application context, used for LoginManager lookups and for the resource strings of the
     * section headers in getGroupedSchedules.
     */
    private Context context;
    /**
     * Helper built once in the constructor; most methods open the database through it, while
     * update, the two count methods and setReadState go through ScheduleDbHelper.getInstance
     * instead.
     */
    private ScheduleDbHelper dbHelper;

    /**
     * Builds the instance on the first call only, so the context passed to any later call is
     * ignored.
     */
    public static ScheduleDao getInstance(Context context) {
        if (instance == null) {
            instance = new ScheduleDao(context);
        }
        return instance;
    }

    private ScheduleDao(Context context) {
        // Keeping the application context rather than the caller's context means the long-lived
        // instance does not keep an Activity alive.
        this.context = context.getApplicationContext();
        this.dbHelper = new ScheduleDbHelper(this.context);
    }

    /**
     * Inserts the entries one at a time through insert, with no enclosing transaction; a null or
     * empty list does nothing, and the row ids that insert returns are dropped.
     */
    public void insertAll(List<ScheduleInfo> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        // A failing entry is caught inside insert, which returns -1, so the loop carries on with
        // the remaining entries.
        for (ScheduleInfo scheduleInfo : list) {
            insert(scheduleInfo);
        }
    }

    /**
     * Adds one schedule row and returns its new row id as an int, or -1 when SQLite reports a
     * failure or an exception is caught. The object's id is not written, so SQLite assigns the id
     * and the caller has to take it from the return value.
     */
    public int insert(ScheduleInfo scheduleInfo) {
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", scheduleInfo.getTitle());
            contentValues.put("content", scheduleInfo.getContent());
            contentValues.put("priority", Integer.valueOf(scheduleInfo.getPriority()));
            contentValues.put("priorityname", scheduleInfo.getPriorityname());
            contentValues.put("remindtime", Long.valueOf(scheduleInfo.getRemindTime()));
            // The creation time is always the current clock time, whatever creattime the passed
            // object holds; update, by contrast, writes the object's own creattime.
            contentValues.put("creattime", Long.valueOf(System.currentTimeMillis()));
            contentValues.put("happentime", Long.valueOf(scheduleInfo.getHappentime()));
            contentValues.put("remindState", Integer.valueOf(scheduleInfo.getRemindState()));
            contentValues.put("donestate", Integer.valueOf(scheduleInfo.getDonestate()));
            contentValues.put("lable", scheduleInfo.getLable());
            contentValues.put("lableId", Integer.valueOf(scheduleInfo.getLableId()));
            contentValues.put("readstate", Integer.valueOf(scheduleInfo.getReadstate()));
            contentValues.put("orderposition", Integer.valueOf(scheduleInfo.getOrderposition()));
            contentValues.put("typefrom", Integer.valueOf(scheduleInfo.getTypefrom()));
            contentValues.put("attContent", scheduleInfo.getAttContent());
            // The account column is only filled when a user is logged in; otherwise it stays
            // unset, which is the case updateAccount later fills in.
            if (!StringUtils2.isEmpty(LoginManager.getInstance(this.context).getCurrentUserId())) {
                contentValues.put("account", LoginManager.getInstance(this.context).getCurrentUserId());
            }
            // SQLiteDatabase.insert returns -1 on failure, and that value passes through as the
            // result.
            Long valueOf = writableDatabase.insert("ScheduleTable", null, contentValues);
            // Narrowing to int keeps the low 32 bits, so row ids up to Integer.MAX_VALUE come back
            // unchanged.
            return new Long(valueOf.longValue()).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Deletes the schedule row whose id equals i and returns the number of rows removed: 1 when it
     * existed, or 0 when it did not exist or an exception was caught.
     */
    public int deleteById(int i) {
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getReadableDatabase();
            // The id is bound as a string argument (i + "") because whereArgs only takes strings.
            return writableDatabase.delete("ScheduleTable", "id = ?", new String[]{i + ""});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Rewrites every column of the row with the same id from the given object and returns the
     * number of rows changed, or 0 when no row has that id or an exception occurs. Unlike insert,
     * creattime is taken from the object, so an object built from scratch must carry the original
     * time to keep it.
     */
    public int update(ScheduleInfo scheduleInfo) {
        try {
            SQLiteDatabase readableDatabase = ScheduleDbHelper.getInstance(this.context).getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            // The id column is set to the same value it is matched on, so the row keeps its id.
            contentValues.put("id", Integer.valueOf(scheduleInfo.getId()));
            contentValues.put("title", scheduleInfo.getTitle());
            contentValues.put("content", scheduleInfo.getContent());
            contentValues.put("priority", Integer.valueOf(scheduleInfo.getPriority()));
            contentValues.put("priorityname", scheduleInfo.getPriorityname());
            contentValues.put("happentime", Long.valueOf(scheduleInfo.getHappentime()));
            contentValues.put("remindtime", Long.valueOf(scheduleInfo.getRemindTime()));
            contentValues.put("creattime", Long.valueOf(scheduleInfo.getCreattime()));
            contentValues.put("remindState", Integer.valueOf(scheduleInfo.getRemindState()));
            contentValues.put("donestate", Integer.valueOf(scheduleInfo.getDonestate()));
            contentValues.put("readstate", Integer.valueOf(scheduleInfo.getReadstate()));
            contentValues.put("orderposition", Integer.valueOf(scheduleInfo.getOrderposition()));
            contentValues.put("lable", scheduleInfo.getLable());
            contentValues.put("lableId", Integer.valueOf(scheduleInfo.getLableId()));
            contentValues.put("typefrom", Integer.valueOf(scheduleInfo.getTypefrom()));
            contentValues.put("attContent", scheduleInfo.getAttContent());
            // When nobody is logged in the account is left out of the values and the row keeps the
            // account it already had; when a user is logged in the row is given that user's
            // account.
            if (!StringUtils2.isEmpty(LoginManager.getInstance(this.context).getCurrentUserId())) {
                contentValues.put("account", LoginManager.getInstance(this.context).getCurrentUserId());
            }
            return readableDatabase.update("ScheduleTable", contentValues, "id=?", new String[]{scheduleInfo.getId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Looks up one schedule by id and returns a fully filled ScheduleInfo, or null when no row
     * matches or the query fails.
     */
    public ScheduleInfo getById(int i) {
        Cursor cursor = null;
        ScheduleInfo scheduleInfo = null;
        try {
            // Columns are read back by name with getColumnIndex, so the order of this projection
            // does not matter; the other queries list the same columns in different orders.
            cursor = this.dbHelper.getReadableDatabase().query("ScheduleTable", new String[]{"id", "account", "title", "readstate", "content", "donestate", "remindtime", "happentime", "creattime", "remindState", "lable", "lableId", "priority", "priorityname", "orderposition", "typefrom", "attContent"}, "id=?", new String[]{i + ""}, null, null, null);
            // Only the first row is read; the id is the lookup key, so at most one row is
            // expected.
            if (cursor != null && cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                String priorityName = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happenTime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderPosition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typeFrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                scheduleInfo = new ScheduleInfo();
                // The id comes from the argument rather than the cursor, since the where clause
                // makes the two equal.
                scheduleInfo.setId(i);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPriorityname(priorityName);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindTime(remindTime);
                scheduleInfo.setHappentime(happenTime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderPosition);
                scheduleInfo.setLableId(lableId);
                scheduleInfo.setTypefrom(typeFrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(account);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception, and an error while
            // closing is ignored so it cannot replace the result.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused) {
                }
            }
        }
        // Still null here if the row was missing or reading it threw.
        return scheduleInfo;
    }

    /**
     * Returns the rows of account str2 whose donestate equals i, sorted descending by the column
     * named in str and then by happentime. For example, getGroupedSchedules calls it with (1,
     * "happentime", account), which gives the order "happentime desc,happentime desc". The result
     * is an empty list, never null, when nothing matches or the query fails.
     */
    public List<ScheduleInfo> queryByDoneStateSorted(int i, String str, String str2) {
        List<ScheduleInfo> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // str is joined into the ORDER BY text as it stands, so it must be a plain column
            // name; i and str2 are bound as arguments.
            cursor = this.dbHelper.getReadableDatabase().query("ScheduleTable", new String[]{"id", "account", "title", "readstate", "content", "priority", "priorityname", "remindtime", "creattime", "happentime", "remindState", "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent"}, "donestate=? and account=?", new String[]{i + "", str2}, null, null, str + " desc,happentime desc");
            // Each row becomes a new ScheduleInfo with every selected column copied into it.
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                String priorityName = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happenTime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderPosition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typeFrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                ScheduleInfo scheduleInfo = new ScheduleInfo();
                scheduleInfo.setId(id);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPriorityname(priorityName);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindTime(remindTime);
                scheduleInfo.setHappentime(happenTime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderPosition);
                scheduleInfo.setLableId(lableId);
                scheduleInfo.setTypefrom(typeFrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(account);
                // If a later row throws, the rows already added stay in the list, because the
                // catch below lets the method return what was collected so far.
                arrayList.add(scheduleInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused) {
                }
            }
        }
        return arrayList;
    }

    /**
     * Same as queryByDoneStateSorted except that the account is not a parameter: it is read from
     * the logged-in user at call time.
     */
    public List<ScheduleInfo> queryByDoneState(int i, String str) {
        List<ScheduleInfo> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The sort column in str is pasted straight into the ORDER BY text, so it must be a
            // plain column name.
            cursor = this.dbHelper.getReadableDatabase().query("ScheduleTable", new String[]{"id", "account", "title", "readstate", "content", "priority", "priorityname", "remindtime", "creattime", "happentime", "remindState", "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent"}, "donestate=? and account=?", new String[]{i + "", LoginManager.getInstance(this.context).getCurrentUserId()}, null, null, str + " desc,happentime desc");
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                String priorityName = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happenTime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderPosition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typeFrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                ScheduleInfo scheduleInfo = new ScheduleInfo();
                scheduleInfo.setId(id);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPriorityname(priorityName);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindTime(remindTime);
                scheduleInfo.setHappentime(happenTime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderPosition);
                scheduleInfo.setLableId(lableId);
                scheduleInfo.setTypefrom(typeFrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(account);
                arrayList.add(scheduleInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused) {
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns the rows of account str with donestate i in manual order, by orderposition ascending
     * with creattime descending breaking ties. For example, of two rows at position 0, the one
     * created more recently comes first.
     */
    public List<ScheduleInfo> queryByDoneStateByPosition(int i, String str) {
        List<ScheduleInfo> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Both sort keys are fixed here, so no caller text reaches the ORDER BY clause.
            cursor = this.dbHelper.getReadableDatabase().query("ScheduleTable", new String[]{"id", "account", "title", "content", "priority", "priorityname", "remindtime", "creattime", "happentime", "remindState", "readstate", "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent"}, "donestate=? and account=?", new String[]{i + "", str}, null, null, "orderposition asc,creattime desc");
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                String priorityName = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happenTime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderPosition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typeFrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                ScheduleInfo scheduleInfo = new ScheduleInfo();
                scheduleInfo.setId(id);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPriorityname(priorityName);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindTime(remindTime);
                scheduleInfo.setHappentime(happenTime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderPosition);
                scheduleInfo.setLableId(lableId);
                scheduleInfo.setTypefrom(typeFrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(account);
                arrayList.add(scheduleInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused) {
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns the rows of account str with donestate i sorted by priority, highest number first.
     * Rows with equal priority have no second sort key, so their relative order is whatever SQLite
     * returns.
     */
    public List<ScheduleInfo> queryByDoneStatePriority(int i, String str) {
        List<ScheduleInfo> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.getReadableDatabase().query("ScheduleTable", new String[]{"id", "account", "title", "content", "priority", "priorityname", "remindtime", "creattime", "happentime", "remindState", "readstate", "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent"}, "donestate=? and account=?", new String[]{i + "", str}, null, null, "priority desc");
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                String priorityName = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happenTime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderPosition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typeFrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                ScheduleInfo scheduleInfo = new ScheduleInfo();
                scheduleInfo.setId(id);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPriorityname(priorityName);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindTime(remindTime);
                scheduleInfo.setHappentime(happenTime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderPosition);
                scheduleInfo.setLableId(lableId);
                scheduleInfo.setTypefrom(typeFrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(account);
                arrayList.add(scheduleInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused) {
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns the rows of account str with donestate i sorted by happentime ascending, earliest
     * event first. This is the reverse of the happentime order used by queryByDoneStateSorted.
     */
    public List<ScheduleInfo> queryByDoneStateAscending(int i, String str) {
        List<ScheduleInfo> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.getReadableDatabase().query("ScheduleTable", new String[]{"id", "account", "title", "content", "priority", "priorityname", "remindtime", "creattime", "happentime", "readstate", "remindState", "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent"}, "donestate=? and account=?", new String[]{i + "", str}, null, null, "happentime asc");
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                String priorityName = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happenTime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderPosition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typeFrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                ScheduleInfo scheduleInfo = new ScheduleInfo();
                scheduleInfo.setId(id);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPriorityname(priorityName);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindTime(remindTime);
                scheduleInfo.setHappentime(happenTime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderPosition);
                scheduleInfo.setLableId(lableId);
                scheduleInfo.setTypefrom(typeFrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(account);
                arrayList.add(scheduleInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused) {
                }
            }
        }
        return arrayList;
    }

    /**
     * Writes donestate = i for the row with the object's id, then sets readstate to the same value
     * i through setReadState. So marking a row with 1 also gives it readstate 1, and marking it 0
     * gives readstate 0. Returns the update count, or 0 on an exception. Only the database row
     * changes; the passed object's fields stay as they were.
     */
    public int setDoneState(ScheduleInfo scheduleInfo, int i) {
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("donestate", Integer.valueOf(i));
            int update = writableDatabase.update("ScheduleTable", contentValues, "id=?", new String[]{scheduleInfo.getId() + ""});
            // A count of 0, when no row has this id, also passes this check, and setReadState then
            // changes nothing either.
            if (update != -1) {
                setReadState(i, scheduleInfo.getId());
            }
            return update;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Gives this account only to schedule rows that have no account, such as rows saved while no
     * user was logged in.
     */
    public int updateAccount(String str) {
        // Returns the number of rows that received the account, or 0 on an exception.
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("account", str);
            // The where clause has no placeholders, so null is passed as whereArgs; a NULL account
            // and an empty-string account both count as having no account.
            return writableDatabase.update("ScheduleTable", contentValues, "account is null or account=''", null);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Sets only remindState for the row with the object's id and returns the number of rows
     * changed; countDueReminders counts a row as an active reminder only when its remindState is
     * 1.
     */
    public int setRemindState(ScheduleInfo scheduleInfo, int i) {
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("remindState", Integer.valueOf(i));
            return writableDatabase.update("ScheduleTable", contentValues, "id=?", new String[]{scheduleInfo.getId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Sets only the priority column, leaving priorityname as stored, and returns the number of
     * rows changed, or 0 on an exception.
     */
    public int setPriority(ScheduleInfo scheduleInfo, int i) {
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("priority", Integer.valueOf(i));
            return writableDatabase.update("ScheduleTable", contentValues, "id=?", new String[]{scheduleInfo.getId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Adds a label row with the given name and the current time as creattime, and returns the new
     * row id as an int, or -1 on failure. A name that already exists is stored as a further row.
     */
    public int insertLabel(ScheduleLabelInfo scheduleLabelInfo) {
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("labelname", scheduleLabelInfo.getLabelName());
            contentValues.put("creattime", Long.valueOf(System.currentTimeMillis()));
            // As in insert, the account is only set when a user is logged in, leaving the row for
            // updateLabelAccount otherwise.
            if (!StringUtils2.isEmpty(LoginManager.getInstance(this.context).getCurrentUserId())) {
                contentValues.put("account", LoginManager.getInstance(this.context).getCurrentUserId());
            }
            Long valueOf = writableDatabase.insert("LabelTable", null, contentValues);
            return new Long(valueOf.longValue()).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Like updateAccount, this gives the given account only to label rows that have no account.
     */
    public int updateLabelAccount(String str) {
        // Returns the number of label rows that received the account, or 0 on an exception.
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("account", str);
            return writableDatabase.update("LabelTable", contentValues, "account is null or account=''", null);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Deletes a label and returns the number of label rows removed. Before that, every schedule
     * pointing at this label id has its lableId reset to 0, the value getGroupedSchedules reads as
     * the default group, so those schedules show up in the default section.
     */
    public int deleteLabel(ScheduleLabelInfo scheduleLabelInfo) {
        try {
            SQLiteDatabase writableDatabase = this.dbHelper.getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("lableId", Integer.valueOf(0));
            // This runs before the delete so schedules are detached before the label row goes; its
            // row count is not returned. If it throws, the catch skips the delete and the method
            // returns 0.
            writableDatabase.update("ScheduleTable", contentValues, "lableId=?", new String[]{scheduleLabelInfo.getId() + ""});
            return writableDatabase.delete("LabelTable", "id = ?", new String[]{scheduleLabelInfo.getId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns all labels of account str, oldest first by creattime, each carrying id, name,
     * creation time and account; the list is empty when nothing matches or the query fails.
     */
    public List<ScheduleLabelInfo> getLabelsAscending(String str) {
        List<ScheduleLabelInfo> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.getReadableDatabase().query("LabelTable", new String[]{"id", "account", "labelname", "creattime"}, "account=?", new String[]{str}, null, null, "creattime asc");
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String labelName = cursor.getString(cursor.getColumnIndex("labelname"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                ScheduleLabelInfo scheduleLabelInfo = new ScheduleLabelInfo();
                scheduleLabelInfo.setId(id);
                scheduleLabelInfo.setLabelName(labelName);
                scheduleLabelInfo.setCreattime(creatTime);
                scheduleLabelInfo.setAccount(account);
                arrayList.add(scheduleLabelInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused) {
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns the first label named str owned by account str2, or null when none matches. The
     * result's account is set from str2, which equals the stored value because of the where
     * clause.
     */
    public ScheduleLabelInfo getLabelByNameAndAccount(String str, String str2) {
        Cursor cursor = null;
        ScheduleLabelInfo scheduleLabelInfo = null;
        try {
            cursor = this.dbHelper.getReadableDatabase().query("LabelTable", new String[]{"id", "labelname", "creattime", "account"}, "labelname=? and account=?", new String[]{str, str2}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String labelName = cursor.getString(cursor.getColumnIndex("labelname"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                scheduleLabelInfo = new ScheduleLabelInfo();
                scheduleLabelInfo.setId(id);
                scheduleLabelInfo.setLabelName(labelName);
                scheduleLabelInfo.setCreattime(creatTime);
                scheduleLabelInfo.setAccount(str2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused) {
                }
            }
        }
        return scheduleLabelInfo;
    }

    /**
     * Returns the labels of account str newest first; each result carries id, name and creation
     * time, and its account field is not filled in.
     */
    public List<ScheduleLabelInfo> getLabelsDescending(String str) {
        List<ScheduleLabelInfo> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.dbHelper.getReadableDatabase().query("LabelTable", new String[]{"id", "labelname", "creattime", "account"}, "account=?", new String[]{str}, null, null, "creattime desc");
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String labelName = cursor.getString(cursor.getColumnIndex("labelname"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                ScheduleLabelInfo scheduleLabelInfo = new ScheduleLabelInfo();
                scheduleLabelInfo.setId(id);
                scheduleLabelInfo.setLabelName(labelName);
                scheduleLabelInfo.setCreattime(creatTime);
                arrayList.add(scheduleLabelInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused) {
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns the undone schedules (donestate 0) of account str that carry lableId i, latest
     * happentime first. Passing i = 0 selects unlabelled schedules, including those whose label
     * was removed by deleteLabel.
     */
    public List<ScheduleInfo> getUndoneSchedulesByLabel(int i, String str) {
        List<ScheduleInfo> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // donestate is fixed to "0" in the arguments, so done entries never appear here,
            // whatever their label.
            cursor = this.dbHelper.getReadableDatabase().query("ScheduleTable", new String[]{"id", "account", "title", "content", "priority", "priorityname", "remindtime", "creattime", "happentime", "readstate", "remindState", "donestate", "orderposition", "lable", "lableId", "typefrom", "attContent"}, "lableId=? and donestate=? and account=?", new String[]{i + "", "0", str}, null, null, "happentime desc");
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String lable = cursor.getString(cursor.getColumnIndex("lable"));
                int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                String priorityName = cursor.getString(cursor.getColumnIndex("priorityname"));
                long remindTime = cursor.getLong(cursor.getColumnIndex("remindtime"));
                long creatTime = cursor.getLong(cursor.getColumnIndex("creattime"));
                long happenTime = cursor.getLong(cursor.getColumnIndex("happentime"));
                int remindState = cursor.getInt(cursor.getColumnIndex("remindState"));
                int doneState = cursor.getInt(cursor.getColumnIndex("donestate"));
                int readState = cursor.getInt(cursor.getColumnIndex("readstate"));
                int orderPosition = cursor.getInt(cursor.getColumnIndex("orderposition"));
                int lableId = cursor.getInt(cursor.getColumnIndex("lableId"));
                int typeFrom = cursor.getInt(cursor.getColumnIndex("typefrom"));
                String attContent = cursor.getString(cursor.getColumnIndex("attContent"));
                String account = cursor.getString(cursor.getColumnIndex("account"));
                ScheduleInfo scheduleInfo = new ScheduleInfo();
                scheduleInfo.setId(id);
                scheduleInfo.setTitle(title);
                scheduleInfo.setContent(content);
                scheduleInfo.setLable(lable);
                scheduleInfo.setPriority(priority);
                scheduleInfo.setPriorityname(priorityName);
                scheduleInfo.setCreattime(creatTime);
                scheduleInfo.setRemindTime(remindTime);
                scheduleInfo.setHappentime(happenTime);
                scheduleInfo.setDonestate(doneState);
                scheduleInfo.setReadstate(readState);
                scheduleInfo.setRemindState(remindState);
                scheduleInfo.setOrderposition(orderPosition);
                scheduleInfo.setLableId(lableId);
                scheduleInfo.setTypefrom(typeFrom);
                scheduleInfo.setAttContent(attContent);
                scheduleInfo.setAccount(account);
                arrayList.add(scheduleInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused) {
                }
            }
        }
        return arrayList;
    }

    /**
     * Builds one flat list for a sectioned view. Each label, in creation order, gets a header
     * followed by its undone schedules, then come the undone schedules with lableId 0, then all
     * done schedules, newest first. A section with no schedules is left out, header included. For
     * example, label A with two undone entries, label B with none, one unlabelled entry and three
     * done entries give: A header, 2 rows, default header, 1 row, done header, 3 rows, which is
     * nine entries in all.
     */
    public List<ScheduleInfo> getGroupedSchedules(String str) {
        List<ScheduleLabelInfo> labels = getLabelsAscending(str);
        List<ScheduleInfo> result = new ArrayList<>();
        // Entries with flag 1 act as section headers followed by their schedules
        for (ScheduleLabelInfo labelInfo : labels) {
            // The header is built before its section is queried, but it is only added when the
            // section has rows.
            ScheduleInfo header = new ScheduleInfo();
            header.setTitle(labelInfo.getLabelName());
            header.setFlag(1);
            // One query per label, so a call makes as many schedule queries as there are labels,
            // plus two.
            List<ScheduleInfo> labelSchedules = getUndoneSchedulesByLabel(labelInfo.getId(), str);
            if (!ListUtils.isEmpty(labelSchedules)) {
                result.add(header);
                result.addAll(labelSchedules);
            }
        }
        ScheduleInfo defaultHeader = new ScheduleInfo();
        // The header title comes from string resources, so it follows the device language.
        defaultHeader.setTitle(this.context.getResources().getString(R.string.schedule_default_label));
        defaultHeader.setFlag(1);
        // Label id 0 holds schedules that never had a label or whose label was deleted.
        List<ScheduleInfo> defaultSchedules = getUndoneSchedulesByLabel(0, str);
        if (!ListUtils.isEmpty(defaultSchedules)) {
            result.add(defaultHeader);
            result.addAll(defaultSchedules);
        }
        ScheduleInfo doneHeader = new ScheduleInfo();
        doneHeader.setTitle(this.context.getResources().getString(R.string.schedule_has_done));
        doneHeader.setFlag(1);
        // Done entries are not split by label; happentime is passed as the sort column, which puts
        // the newest first.
        List<ScheduleInfo> doneSchedules = queryByDoneStateSorted(1, "happentime", str);
        if (!ListUtils.isEmpty(doneSchedules)) {
            result.add(doneHeader);
            result.addAll(doneSchedules);
        }
        return result;
    }

    /**
     * Counts the undone, unread schedules of account str whose happentime lies strictly between 0
     * and the current time, so an unset happentime of 0 and any future time are left out. Example:
     * with the current time at 1000, undone unread rows of that account with happentime 0, 500 and
     * 2000 give a count of 1. Returns 0 on an exception.
     */
    public int countUnreadSchedules(String str) {
        int i = 0;
        Cursor cursor = null;
        try {
            // The current time is read once, when the arguments are built, and bound as text like
            // the other values.
            cursor = ScheduleDbHelper.getInstance(this.context).getReadableDatabase().query("ScheduleTable", new String[]{"readstate", "happentime", "donestate", "account"}, "readstate=? and  happentime>? and happentime<? and donestate=? and account=?", new String[]{"0", "0", System.currentTimeMillis() + "", "0", str}, null, null, null);
            // Only the number of rows is used; the projected columns are never read.
            i = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused) {
                }
            }
        }
        return i;
    }

    /**
     * Counts the schedules of account str that are unread, undone, have remindState 1 and a
     * remindtime before the current time, meaning reminders whose time has passed. Returns 0 on an
     * exception.
     */
    public int countDueReminders(String str) {
        int i = 0;
        Cursor cursor = null;
        try {
            // Unlike countUnreadSchedules, there is no lower bound here, so a remindtime of 0
            // counts as due whenever remindState is 1.
            cursor = ScheduleDbHelper.getInstance(this.context).getReadableDatabase().query("ScheduleTable", new String[]{"readstate", "donestate", "remindState", "remindtime", "account"}, "account=? and readstate=? and remindState=? and donestate=? and remindtime<?", new String[]{str, "0", "1", "0", System.currentTimeMillis() + ""}, null, null, null);
            i = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused) {
                }
            }
        }
        return i;
    }

    /**
     * Sets readstate to i for the row whose id is i2 and returns the number of rows changed, or 0
     * on an exception. The value comes first and the id second, which is the order setDoneState
     * uses when it calls this.
     */
    public int setReadState(int i, int i2) {
        try {
            SQLiteDatabase readableDatabase = ScheduleDbHelper.getInstance(this.context).getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("readstate", Integer.valueOf(i));
            return readableDatabase.update("ScheduleTable", contentValues, "id=?", new String[]{i2 + ""});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
