/*
 * Stores course rows in tb_cc_course, keyed by user puid and course id, through one shared
 * instance built from the application context. It follows the same pattern as the chapter store.
 * The constructor ensures the table, ROW_MAPPER and toContentValues convert between cursor rows
 * and entities, save picks update or insert through exists, and query or queryCourses run a raw
 * where clause. DownloadAdapter reads a course row from here to send along when it starts a
 * download.
 */
package com.elnoren.mobile.classicalcourse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elnoren.core.db.BaseRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.core.db.TableHelper;
import com.elnoren.mobile.dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class CCCourseInfoDbHelper extends BaseDao {
    /**
     * Reads the nine course columns by name, so the entity fields line up with toContentValues
     * below.
     */
    public static final RowMapper<CCCourseInfoEntity> ROW_MAPPER = new BaseRowMapper() {
        @Override
        public Object mapRow(Cursor rs) throws SQLiteException {
            return readEntity(rs);
        }

        public CCCourseInfoEntity readEntity(Cursor rs) throws SQLiteException {
            CCCourseInfoEntity result = new CCCourseInfoEntity();
            result.setId(getInt(rs, "id"));
            result.setClassify(getString(rs, "classify"));
            result.setCourseName(getString(rs, "course_name"));
            result.setCoverImg(getString(rs, "cover_img"));
            result.setChapterCount(getInt(rs, "chapter_count"));
            result.setExpiryTime(getString(rs, "expiry_time"));
            result.setTimeStamp(getString(rs, "time_stamp"));
            result.setShare(getString(rs, "share"));
            result.setPuid(getString(rs, "puid"));
            return result;
        }
    };

    private static CCCourseInfoDbHelper instance;

    /**
     * The first caller's application context is kept; later calls reuse the instance and ignore
     * their argument.
     */
    public static CCCourseInfoDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CCCourseInfoDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private CCCourseInfoDbHelper(Context context) {
        super(context);
        // The table is ensured once, when the single instance is first built, before any query can
        // run.
        TableHelper.ensureTable(dbHelper.getWritableDb(), new CourseTable(), "tb_cc_course");
    }

    /**
     * id is written explicitly, so stored course ids are the caller's ids and not generated
     * rowids.
     */
    private ContentValues toContentValues(CCCourseInfoEntity result) {
        ContentValues cv = new ContentValues();
        cv.put("id", result.getId());
        cv.put("classify", result.getClassify());
        cv.put("course_name", result.getCourseName());
        cv.put("cover_img", result.getCoverImg());
        cv.put("chapter_count", result.getChapterCount());
        cv.put("expiry_time", result.getExpiryTime());
        cv.put("time_stamp", result.getTimeStamp());
        cv.put("share", result.getShare());
        cv.put("puid", result.getPuid());
        return cv;
    }

    /**
     * True when at least one row has this puid and id; an exception while counting is logged and
     * yields false, and the cursor is closed in finally.
     */
    public boolean exists(String puid, String id) {
        boolean isExists = false;
        SQLiteDatabase db = dbHelper.getReadableDb();
        Cursor cursor = db.query("tb_cc_course", null, "puid=? and id=?",
                new String[]{puid, id}, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                isExists = true;
            }
        } catch (Exception e) {
            Log.e(CCConfig.TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExists;
    }

    /**
     * For course id 7 and puid "u1", this checks exists("u1", "7"). A match leads to an update
     * returning the rows changed, otherwise an insert returning the new rowid or -1.
     */
    public long save(CCCourseInfoEntity result) {
        if (exists(result.getPuid(), String.valueOf(result.getId()))) {
            return update(result);
        } else {
            return insert(result);
        }
    }

    private long update(CCCourseInfoEntity result) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues cv = toContentValues(result);
        long i = db.update("tb_cc_course", cv, "puid=? and id=?",
                new String[]{result.getPuid(), String.valueOf(result.getId())});
        return i;
    }

    /**
     * Private here, so save and delete are the only write paths callers get.
     */
    private long insert(CCCourseInfoEntity result) {
        ContentValues cv = toContentValues(result);
        SQLiteDatabase db = dbHelper.getWritableDb();
        long i = db.insert("tb_cc_course", null, cv);
        return i;
    }

    /**
     * Returns how many rows were removed, 0 if none matched.
     */
    public long delete(String puid, String id) {
        return dbHelper.getWritableDb().delete("tb_cc_course", "puid=? and id=?", new String[]{puid, id});
    }

    /**
     * The where text goes to SQLite unchanged, so values inside it must already be escaped.
     */
    public List<CCCourseInfoEntity> query(String where) {
        return queryCourses(where, null);
    }

    /**
     * Any exception is logged and the list built so far is returned; no matches give an empty
     * list, never null.
     */
    public List<CCCourseInfoEntity> queryCourses(String where, String order) {
        List<CCCourseInfoEntity> results = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDb();
        Cursor cursor = null;
        try {
            cursor = db.query("tb_cc_course", null, where, null, null, null, order);
            while (cursor.moveToNext()) {
                results.add(ROW_MAPPER.mapRow(cursor));
            }
        } catch (Exception ex) {
            Log.e(CCConfig.TAG, Log.getStackTraceString(ex));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return results;
    }
}
