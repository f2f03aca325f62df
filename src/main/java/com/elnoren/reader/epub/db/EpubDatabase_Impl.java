/*
 * Room's concrete database: it creates, drops and validates the three tables, wires up the SQLite
 * open helper and invalidation tracker, and hands out one DAO implementation of each kind. On
 * first open, createAllTables builds the schema and records the identity hash. On upgrade, the
 * registered migrations run and validateMigration then compares each table with its expected
 * shape. clearAllTables empties all tables in one transaction and then compacts the file, and the
 * DAO getters create their implementations lazily and cache them.
 */
package com.elnoren.reader.epub.db;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class EpubDatabase_Impl extends EpubDatabase {
  /**
   * Each DAO field is written once under the database's lock and is volatile, so other threads see
   * the built object without locking.
   */
  private volatile MarkDao _markDao;

  private volatile NoteDao _noteDao;

  private volatile BookFontDao _bookFontDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 and the hash string tie this schema to the file: the same hash is stored in
    // room_master_table at creation, and RoomOpenHelper compares it on later opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These table and column definitions must stay in step with validateMigration, and for
        // bookFont with MIGRATION_1_2. IF NOT EXISTS makes the statements harmless when a table is
        // already present.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookMark` (`uuid` TEXT NOT NULL, `bookId` TEXT, `userId` TEXT, `content` TEXT, `fileId` INTEGER NOT NULL, `contentId` INTEGER NOT NULL, `offset` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `version` INTEGER NOT NULL, `operation` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `note` (`uuid` TEXT NOT NULL, `bookId` TEXT, `userId` TEXT, `content` TEXT, `fileId` INTEGER NOT NULL, `fileId2` INTEGER NOT NULL, `contentId` INTEGER NOT NULL, `contentId2` INTEGER NOT NULL, `offset` INTEGER NOT NULL, `offset2` INTEGER NOT NULL, `type` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `modifyTime` INTEGER NOT NULL, `mark` TEXT, `noteId` TEXT, `version` INTEGER NOT NULL, `operation` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookFont` (`id` INTEGER NOT NULL, `name` TEXT, `downloadLink` TEXT, `fileSize` INTEGER NOT NULL, `objectId` TEXT, `suffix` TEXT, `image_2x` TEXT, `image_3x` TEXT, `breakPoint` INTEGER NOT NULL, `fontPath` TEXT, `downLoadState` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Row 42 of room_master_table holds the identity hash, and INSERT OR REPLACE overwrites
        // any earlier value instead of adding a row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8f699db876b7636133051d7a89895145\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Removes only the three entity tables and leaves room_master_table in place.
        _db.execSQL("DROP TABLE IF EXISTS `bookMark`");
        _db.execSQL("DROP TABLE IF EXISTS `note`");
        _db.execSQL("DROP TABLE IF EXISTS `bookFont`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Callbacks registered on the builder, if any, run after the tables exist, in registration
        // order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database and the invalidation tracker are set before the callbacks run, so a
        // callback can already use the database and its change notifications.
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
        // Builds the expected shape of each table, reads the actual shape from the file and throws
        // at the first difference, so an incomplete migration fails at open rather than on a later
        // query. In each Column, the third argument means NOT NULL and the fourth is the position
        // in the primary key, with 0 meaning not part of it; uuid at position 1 is the only key
        // column.
        final HashMap<String, TableInfo.Column> _columnsBookMark = new HashMap<String, TableInfo.Column>(10);
        _columnsBookMark.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
        _columnsBookMark.put("bookId", new TableInfo.Column("bookId", "TEXT", false, 0));
        _columnsBookMark.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsBookMark.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsBookMark.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0));
        _columnsBookMark.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 0));
        _columnsBookMark.put("offset", new TableInfo.Column("offset", "INTEGER", true, 0));
        _columnsBookMark.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsBookMark.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        _columnsBookMark.put("operation", new TableInfo.Column("operation", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookMark = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookMark = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookMark = new TableInfo("bookMark", _columnsBookMark, _foreignKeysBookMark, _indicesBookMark);
        final TableInfo _existingBookMark = TableInfo.read(_db, "bookMark");
        if (! _infoBookMark.equals(_existingBookMark)) {
          throw new IllegalStateException("Migration didn't properly handle bookMark(com.elnoren.reader.epub.mark.BookMarks).\n"
                  + " Expected:\n" + _infoBookMark + "\n"
                  + " Found:\n" + _existingBookMark);
        }
        // The note table has 17 columns, including the second-position fields and modifyTime,
        // which bookMark lacks.
        final HashMap<String, TableInfo.Column> _columnsNote = new HashMap<String, TableInfo.Column>(17);
        _columnsNote.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
        _columnsNote.put("bookId", new TableInfo.Column("bookId", "TEXT", false, 0));
        _columnsNote.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsNote.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsNote.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0));
        _columnsNote.put("fileId2", new TableInfo.Column("fileId2", "INTEGER", true, 0));
        _columnsNote.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 0));
        _columnsNote.put("contentId2", new TableInfo.Column("contentId2", "INTEGER", true, 0));
        _columnsNote.put("offset", new TableInfo.Column("offset", "INTEGER", true, 0));
        _columnsNote.put("offset2", new TableInfo.Column("offset2", "INTEGER", true, 0));
        _columnsNote.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsNote.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsNote.put("modifyTime", new TableInfo.Column("modifyTime", "INTEGER", true, 0));
        _columnsNote.put("mark", new TableInfo.Column("mark", "TEXT", false, 0));
        _columnsNote.put("noteId", new TableInfo.Column("noteId", "TEXT", false, 0));
        _columnsNote.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        _columnsNote.put("operation", new TableInfo.Column("operation", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNote = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNote = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNote = new TableInfo("note", _columnsNote, _foreignKeysNote, _indicesNote);
        final TableInfo _existingNote = TableInfo.read(_db, "note");
        if (! _infoNote.equals(_existingNote)) {
          throw new IllegalStateException("Migration didn't properly handle note(com.elnoren.reader.epub.mark.PageMark).\n"
                  + " Expected:\n" + _infoNote + "\n"
                  + " Found:\n" + _existingNote);
        }
        // The font shape must equal the table made by MIGRATION_1_2 for upgraded files and by
        // createAllTables for new ones.
        final HashMap<String, TableInfo.Column> _columnsBookFont = new HashMap<String, TableInfo.Column>(11);
        _columnsBookFont.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBookFont.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsBookFont.put("downloadLink", new TableInfo.Column("downloadLink", "TEXT", false, 0));
        _columnsBookFont.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0));
        _columnsBookFont.put("objectId", new TableInfo.Column("objectId", "TEXT", false, 0));
        _columnsBookFont.put("suffix", new TableInfo.Column("suffix", "TEXT", false, 0));
        _columnsBookFont.put("image_2x", new TableInfo.Column("image_2x", "TEXT", false, 0));
        _columnsBookFont.put("image_3x", new TableInfo.Column("image_3x", "TEXT", false, 0));
        _columnsBookFont.put("breakPoint", new TableInfo.Column("breakPoint", "INTEGER", true, 0));
        _columnsBookFont.put("fontPath", new TableInfo.Column("fontPath", "TEXT", false, 0));
        _columnsBookFont.put("downLoadState", new TableInfo.Column("downLoadState", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookFont = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookFont = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookFont = new TableInfo("bookFont", _columnsBookFont, _foreignKeysBookFont, _indicesBookFont);
        final TableInfo _existingBookFont = TableInfo.read(_db, "bookFont");
        if (! _infoBookFont.equals(_existingBookFont)) {
          throw new IllegalStateException("Migration didn't properly handle bookFont(com.elnoren.reader.epub.BookFont).\n"
                  + " Expected:\n" + _infoBookFont + "\n"
                  + " Found:\n" + _existingBookFont);
        }
      }
    }, "8f699db876b7636133051d7a89895145");
    // The helper opens the file named in the configuration and routes create, upgrade and open
    // events through the callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers can be notified of changes to these three tables.
    return new InvalidationTracker(this, "bookMark","note","bookFont");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes commit together or not at all: endTransaction in the finally block rolls
      // back if any delete throws before setTransactionSuccessful.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `bookMark`");
      _db.execSQL("DELETE FROM `note`");
      _db.execSQL("DELETE FROM `bookFont`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint copies write-ahead log pages into the main file. VACUUM, which SQLite does
      // not allow inside a transaction, runs only when no outer transaction is still open, and
      // reclaims the freed space.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MarkDao getMarkDao() {
    // Once the DAO exists this returns it without locking; otherwise the lock and the second check
    // ensure only one MarkDaoImpl is built, even when threads race.
    if (_markDao != null) {
      return _markDao;
    } else {
      synchronized(this) {
        if(_markDao == null) {
          _markDao = new MarkDaoImpl(this);
        }
        return _markDao;
      }
    }
  }

  @Override
  public NoteDao getNoteDao() {
    // Uses the same lazy, single-instance pattern as getMarkDao.
    if (_noteDao != null) {
      return _noteDao;
    } else {
      synchronized(this) {
        if(_noteDao == null) {
          _noteDao = new NoteDaoImpl(this);
        }
        return _noteDao;
      }
    }
  }

  @Override
  public BookFontDao getBookFontDao() {
    // Uses the same lazy, single-instance pattern as getMarkDao.
    if (_bookFontDao != null) {
      return _bookFontDao;
    } else {
      synchronized(this) {
        if(_bookFontDao == null) {
          _bookFontDao = new BookFontDaoImpl(this);
        }
        return _bookFontDao;
      }
    }
  }
}
