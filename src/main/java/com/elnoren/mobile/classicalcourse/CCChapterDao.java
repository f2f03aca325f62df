/*
 * Stores chapter rows in the tb_cc_chapter table, one row per user puid and chapter id, through a
 * single shared instance built from the application context. The constructor makes sure the table
 * exists before any other call. ROW_MAPPER turns each cursor row into an entity, and
 * toContentValues does the reverse with the same column names. save calls exists on the puid/id
 * pair and then either updates that row or inserts a new one. query and queryChapters take a raw
 * where clause and an order and return every matching row as a list.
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

/**
 * Describe:maintain a table tb_cc_chapter
 */
public class CCChapterDao extends BaseDao {
    /**
     * Stateless and static, so it can map rows from any query on this table; columns are read by
     * name, so their order in the result does not matter.
     */
    public static final RowMapper<CCChapterEntity> ROW_MAPPER = new BaseRowMapper() {
        @Override
        public Object mapRow(Cursor rs) throws SQLiteException {
            return readEntity(rs);
        }

        // current_size is read as an int but total_size as a long, matching the entity setters;
        // is_start_download becomes the start-download flag that DownloadAdapter toggles.
        public CCChapterEntity readEntity(Cursor rs) throws SQLiteException {
            CCChapterEntity about = new CCChapterEntity();
            about.setId(getInt(rs, "id"));
            about.setCourseId(getInt(rs, "course_id"));
            about.setLiveId(getString(rs, "live_id"));
            about.setRecordId(getString(rs, "record_id"));
            about.setRoomId(getString(rs, "room_id"));
            about.setTeacher(getString(rs, "teacher"));
            about.setClassify(getString(rs, "classify"));
            about.setTimeStamp(getString(rs, "time_stamp"));
            about.setChapterName(getString(rs, "chapter_name"));
            about.setDownloadStatus(getInt(rs, "download_status"));
            about.setChapterIndex(getInt(rs, "chapter_index"));
            about.setCurrentSize(getInt(rs, "current_size"));
            about.setTotalSize(getLong(rs, "total_size"));
            about.setFilePath(getString(rs, "file_path"));
            about.setCourseName(getString(rs, "course_name"));
            about.setShare(getString(rs, "share"));
            about.setExpiryTime(getString(rs, "expiry_time"));
            about.setStartDownload(getInt(rs, "is_start_download"));
            about.setDownloadUrl(getString(rs, "download_url"));
            about.setPuid(getString(rs, "puid"));
            return about;
        }
    };

    private static CCChapterDao instance;

    /**
     * The application context is stored so the single instance does not hold on to an activity;
     * the context argument of later calls is ignored once the instance exists.
     */
    public static CCChapterDao getInstance(Context context) {
        if (instance == null) {
            instance = new CCChapterDao(context.getApplicationContext());
        }
        return instance;
    }

    private CCChapterDao(Context context) {
        super(context);
        // Runs only on the first getInstance call, so the table check happens once per process
        // before any read or write.
        TableHelper.ensureTable(dbHelper.getWritableDb(), new ChapterTable(), "tb_cc_chapter");
    }

    /**
     * The id column is written explicitly, so inserts keep the caller's id, and updates rewrite it
     * with the same value; column names must stay in step with readEntity.
     */
    private ContentValues toContentValues(CCChapterEntity about) {
        ContentValues cv = new ContentValues();
        cv.put("id", about.getId());
        cv.put("course_id", about.getCourseId());
        cv.put("live_id", about.getLiveId());
        cv.put("record_id", about.getRecordId());
        cv.put("room_id", about.getRoomId());
        cv.put("teacher", about.getTeacher());
        cv.put("classify", about.getClassify());
        cv.put("time_stamp", about.getTimeStamp());
        cv.put("chapter_name", about.getChapterName());
        cv.put("download_status", about.getDownloadStatus());
        cv.put("chapter_index", about.getChapterIndex());
        cv.put("current_size", about.getCurrentSize());
        cv.put("total_size", about.getTotalSize());
        cv.put("file_path", about.getFilePath());
        cv.put("course_name", about.getCourseName());
        cv.put("share", about.getShare());
        cv.put("expiry_time", about.getExpiryTime());
        cv.put("is_start_download", about.isStartDownload());
        cv.put("download_url", about.getDownloadUrl());
        cv.put("puid", about.getPuid());
        return cv;
    }

    /**
     * The return value means different things per branch: update gives the number of rows changed
     * (for example 1), insert gives the new rowid or -1 if SQLite rejected the row. The id 42 is
     * matched as the string "42".
     */
    public long save(CCChapterEntity entity) {
        if (exists(entity.getPuid(), String.valueOf(entity.getId()))) {
            return update(entity);
        } else {
            return insert(entity);
        }
    }

    /**
     * Only the row count is used. An exception raised while reading the count is logged and gives
     * false, and the cursor is closed in finally either way.
     */
    public boolean exists(String puid, String id) {
        boolean isExists = false;
        SQLiteDatabase db = dbHelper.getReadableDb();
        Cursor cursor = db.query("tb_cc_chapter", null, "puid=? and id=?",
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
     * Uses the same puid/id condition as exists, so save rewrites only this user's copy of the
     * chapter.
     */
    private long update(CCChapterEntity entity) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        ContentValues cv = toContentValues(entity);
        long i = db.update("tb_cc_chapter", cv, "puid=? and id=?",
                new String[]{entity.getPuid(), String.valueOf(entity.getId())});
        return i;
    }

    /**
     * Public, unlike update, so callers can insert without the exists check; a duplicate that
     * SQLite rejects returns -1 from db.insert instead of throwing.
     */
    public long insert(CCChapterEntity entity) {
        ContentValues cv = toContentValues(entity);
        SQLiteDatabase db = dbHelper.getWritableDb();
        long i = db.insert("tb_cc_chapter", null, cv);
        return i;
    }

    /**
     * Returns the number of deleted rows, 0 when nothing matched.
     */
    public long delete(String puid, String id) {
        return dbHelper.getWritableDb().delete("tb_cc_chapter", "puid=? and id=?", new String[]{puid, id});
    }

    /**
     * The where clause is used as given, with no bound arguments, so callers must quote values
     * themselves, as CCLiveLauncher does with sqlEscapeString.
     */
    public List<CCChapterEntity> query(String where) {
        return queryChapters(where, null);
    }

    /**
     * Returns an empty list, never null, when the database is not open or nothing matches; if
     * mapping fails partway, the error is logged and the rows mapped so far are returned.
     */
    public List<CCChapterEntity> queryChapters(String where, String order) {
        List<CCChapterEntity> abouts = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return abouts;
        }
        Cursor cursor = null;
        try {
            cursor = db.query("tb_cc_chapter", null, where, null, null, null, order);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    abouts.add(ROW_MAPPER.mapRow(cursor));
                }
            }
        } catch (Exception ex) {
            Log.e(CCConfig.TAG, Log.getStackTraceString(ex));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return abouts;
    }
}
