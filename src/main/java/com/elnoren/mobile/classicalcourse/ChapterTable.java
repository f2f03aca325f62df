/*
 * Describes the SQLite table that stores one row per course chapter replay, covering its
 * identifiers, download progress and file details. getColumnNames and getColumnTypes return two
 * arrays that pair by position. onUpgrade discards the table and rebuilds it from that schema when
 * the stored database version is older than 51.
 */
package com.elnoren.mobile.classicalcourse;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.database.DatabaseTable;
import com.elnoren.core.db.TableHelper;

public class ChapterTable extends DatabaseTable {

	public static final String TABLE_NAME = "tb_cc_chapter";

	// 课程整个回放文件的信息
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_COURSE_ID = "course_id";
	public static final String COLUMN_LIVE_ID = "live_id";
	public static final String COLUMN_RECORD_ID = "record_id";
	public static final String COLUMN_ROOM_ID = "room_id";
	public static final String COLUMN_CHAPTER_NAME = "chapter_name";
	public static final String COLUMN_TEACHER = "teacher";
	public static final String COLUMN_CLASSIFY = "classify";
	public static final String COLUMN_TIME_STAMP = "time_stamp";

	// 回放下载状态、序号、大小、路径、课程名称、分享、过期时间
	public static final String COLUMN_DOWNLOAD_STATUS = "download_status";
	public static final String COLUMN_CHAPTER_INDEX = "chapter_index";
	public static final String COLUMN_CURRENT_SIZE = "current_size";
	public static final String COLUMN_TOTAL_SIZE = "total_size";
	public static final String COLUMN_FILE_PATH = "file_path";
	public static final String COLUMN_COURSE_NAME = "course_name";
	public static final String COLUMN_SHARE = "share";
	public static final String COLUMN_EXPIRY_TIME = "expiry_time";

	// 是否开始下载
	public static final String COLUMN_IS_START_DOWNLOAD = "is_start_download";
	// 该章节下载地址
	public static final String COLUMN_DOWNLOAD_URL = "download_url";
	public static final String COLUMN_PUID = "puid";

	/**
	 * Order matters: entry i here pairs with entry i of COLUMN_TYPES, and both hold 20 entries, so
	 * a new column must be added to both arrays at the same position.
	 */
	public static String[] COLUMN_NAMES = { COLUMN_ID, COLUMN_COURSE_ID,
			COLUMN_LIVE_ID, COLUMN_RECORD_ID, COLUMN_ROOM_ID,
			COLUMN_CHAPTER_NAME, COLUMN_TEACHER, COLUMN_CLASSIFY,
			COLUMN_TIME_STAMP, COLUMN_DOWNLOAD_STATUS, COLUMN_CHAPTER_INDEX,
			COLUMN_CURRENT_SIZE, COLUMN_TOTAL_SIZE, COLUMN_FILE_PATH,
			COLUMN_COURSE_NAME, COLUMN_SHARE, COLUMN_EXPIRY_TIME,
			COLUMN_IS_START_DOWNLOAD, COLUMN_DOWNLOAD_URL, COLUMN_PUID };
	/**
	 * By position, download_status, chapter_index, current_size, total_size and is_start_download
	 * are integers, while time_stamp and expiry_time are stored as text.
	 */
	public static final String[] COLUMN_TYPES = { " integer", " integer",
			" text", " text", " text", " text", " text", " text",
			" text", " integer", " integer", " integer", " integer",
			" text", " text", " text", " text", " integer",
			" text", " text" };

	public ChapterTable() {
	}

	@Override
	public String[] getColumnNames() {
		return COLUMN_NAMES;
	}

	@Override
	public String[] getColumnTypes() {
		return COLUMN_TYPES;
	}

	/**
	 * Returns null rather than a list, so no column of this table is declared as an index column.
	 */
	@Override
	public String[] getIndexColumns() {
		return null;
	}

	@Override
	public boolean onUpgrade(SQLiteDatabase paramSQLiteDatabase, int oldVersion, int newVersion) {
		// Any old version below 51, for example 50 to 52, drops the table and creates it again, so
		// every stored chapter row is lost. It returns true only in that case. From 51 on it
		// returns false and leaves the table untouched.
		if(oldVersion < 51){
			TableHelper.dropTable(paramSQLiteDatabase,getTableName());
			TableHelper.createTable(paramSQLiteDatabase, this,getTableName());
			return true;
		}
		return false;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
