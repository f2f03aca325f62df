/*
 * Concrete Room database that creates, checks and opens the Preference and ReadingRecord tables,
 * and hands out a single DAO instance of each kind. createOpenHelper wraps a RoomOpenHelper
 * delegate for schema version 2. On a fresh file it creates both tables plus Room's master table;
 * after a migration it compares the live table layout with the expected one; on open it starts
 * invalidation tracking and runs the registered callbacks. The schema hash passed to the helper
 * matches the one written into room_master_table.
 */
package com.elnoren.reader.db;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class CReaderDatabase_Impl extends CReaderDatabase {
  private volatile PreferenceDao preferenceDaoInstance;

  private volatile ReadingRecordDao readingRecordDaoInstance;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These columns, and ReadingRecord's composite key (userId, bookId), must stay identical
        // to the layout in validateMigration, or an upgraded database fails that check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Preference` (`userId` TEXT NOT NULL, `style` INTEGER NOT NULL, `textLevel` INTEGER NOT NULL, `brightness` INTEGER NOT NULL, `fontId_ZH` TEXT, `fontId_EN` TEXT, PRIMARY KEY(`userId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReadingRecord` (`userId` TEXT NOT NULL, `bookId` TEXT NOT NULL, `pageNumber` INTEGER NOT NULL, `pageCount` INTEGER NOT NULL, `mark` TEXT, PRIMARY KEY(`userId`, `bookId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same schema identity hash that is passed as the last argument of the
        // RoomOpenHelper constructor.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9b4582a3fa5ef9bd094664e2d7914f98\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Removes only the two entity tables; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `Preference`");
        _db.execSQL("DROP TABLE IF EXISTS `ReadingRecord`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference is stored first, then invalidation tracking is set up on it, then
        // the callbacks run in registration order.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column gives its name, type, NOT NULL flag and position in the primary key (0 when
        // not part of it). Any difference from what TableInfo.read finds throws
        // IllegalStateException showing both layouts.
        final HashMap<String, TableInfo.Column> _columnsPreference = new HashMap<String, TableInfo.Column>(6);
        _columnsPreference.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
        _columnsPreference.put("style", new TableInfo.Column("style", "INTEGER", true, 0));
        _columnsPreference.put("textLevel", new TableInfo.Column("textLevel", "INTEGER", true, 0));
        _columnsPreference.put("brightness", new TableInfo.Column("brightness", "INTEGER", true, 0));
        _columnsPreference.put("fontId_ZH", new TableInfo.Column("fontId_ZH", "TEXT", false, 0));
        _columnsPreference.put("fontId_EN", new TableInfo.Column("fontId_EN", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPreference = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPreference = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPreference = new TableInfo("Preference", _columnsPreference, _foreignKeysPreference, _indicesPreference);
        final TableInfo _existingPreference = TableInfo.read(_db, "Preference");
        if (! _infoPreference.equals(_existingPreference)) {
          throw new IllegalStateException("Migration didn't properly handle Preference(com.elnoren.reader.db.Preference).\n"
                  + " Expected:\n" + _infoPreference + "\n"
                  + " Found:\n" + _existingPreference);
        }
        final HashMap<String, TableInfo.Column> _columnsReadingRecord = new HashMap<String, TableInfo.Column>(5);
        _columnsReadingRecord.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
        // bookId is the second key column, so the primary key is (userId, bookId).
        _columnsReadingRecord.put("bookId", new TableInfo.Column("bookId", "TEXT", true, 2));
        _columnsReadingRecord.put("pageNumber", new TableInfo.Column("pageNumber", "INTEGER", true, 0));
        _columnsReadingRecord.put("pageCount", new TableInfo.Column("pageCount", "INTEGER", true, 0));
        _columnsReadingRecord.put("mark", new TableInfo.Column("mark", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadingRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReadingRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadingRecord = new TableInfo("ReadingRecord", _columnsReadingRecord, _foreignKeysReadingRecord, _indicesReadingRecord);
        final TableInfo _existingReadingRecord = TableInfo.read(_db, "ReadingRecord");
        if (! _infoReadingRecord.equals(_existingReadingRecord)) {
          throw new IllegalStateException("Migration didn't properly handle ReadingRecord(com.elnoren.reader.db.ReadingRecord).\n"
                  + " Expected:\n" + _infoReadingRecord + "\n"
                  + " Found:\n" + _existingReadingRecord);
        }
      }
    }, "9b4582a3fa5ef9bd094664e2d7914f98");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are told about changes to these two tables.
    return new InvalidationTracker(this, "Preference","ReadingRecord");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread. Both tables are emptied inside one transaction, so either
    // both are cleared or neither is.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Preference`");
      _db.execSQL("DELETE FROM `ReadingRecord`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint is forced. VACUUM runs only when no
      // transaction is still open, since SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PreferenceDao preferenceDao() {
    // The DAO is created lazily, once. The unlocked read serves the common case, and the second
    // check inside synchronized(this) stops two threads from each creating one. The fields are
    // volatile so the instance is published fully built.
    if (preferenceDaoInstance != null) {
      return preferenceDaoInstance;
    } else {
      synchronized(this) {
        if(preferenceDaoInstance == null) {
          preferenceDaoInstance = new PreferenceDao_Impl(this);
        }
        return preferenceDaoInstance;
      }
    }
  }

  @Override
  public ReadingRecordDao readingRecordDao() {
    // Same lazy, locked, single creation as preferenceDao.
    if (readingRecordDaoInstance != null) {
      return readingRecordDaoInstance;
    } else {
      synchronized(this) {
        if(readingRecordDaoInstance == null) {
          readingRecordDaoInstance = new ReadingRecordDao_Impl(this);
        }
        return readingRecordDaoInstance;
      }
    }
  }
}
