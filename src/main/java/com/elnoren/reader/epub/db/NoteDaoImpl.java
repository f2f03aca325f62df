/*
 * Stores and loads PageMark objects as rows of the `note` table through a RoomDatabase. The
 * constructor builds four entity adapters and one shared delete statement, each holding its own
 * SQL text. The write methods run these inside a begin, mark-successful, end transaction, so a
 * thrown exception rolls the change back, and they return a row id or a count of changed rows. The
 * three read methods bind their arguments into a pooled query, copy each cursor row into a new
 * PageMark field by field, and return a list ordered by fileId and then by newest createTime.
 * Every mapping uses the same 17 columns, so a schema change must touch each insert, update and
 * read block together.
 */
package com.elnoren.reader.epub.db;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.elnoren.reader.epub.mark.PageMark;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides an implementation for methods under NoteDao interface.
 *
 */
@SuppressWarnings("unchecked")
public class NoteDaoImpl implements NoteDao {
  /**
   * Database shared by every adapter and statement below; it also supplies the transactions and
   * cursors that each public method uses.
   */
  private final RoomDatabase __db;

  /**
   * Adapter for plain inserts. INSERT OR ABORT fails the statement and throws when the new row
   * breaks a table constraint, so an existing row is never overwritten through it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPageMark;

  /**
   * Adapter for insertOrReplace, with the same column list and bindings as the plain insert.
   * INSERT OR REPLACE deletes any row that conflicts on a unique constraint before inserting the
   * new one.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPageMark_1;

  /**
   * Deletes by uuid alone; all other fields of the passed PageMark are ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPageMark;

  /**
   * Rewrites all 17 columns of the row whose uuid equals the object's uuid. It never inserts, so
   * an unknown uuid changes nothing and counts as zero.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPageMark;

  /**
   * One reusable compiled delete keyed on both bookId and uuid. Callers must acquire it and
   * release it after use so that later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByBookAndUuid;

  /**
   * Builds all adapters at once, but only as holders of SQL text and binding logic; no database
   * work happens until a public method runs.
   */
  public NoteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binding happens on each call: every insert binds the given PageMark's fields into this
    // adapter's compiled statement before it runs.
    this.__insertionAdapterOfPageMark = new EntityInsertionAdapter<PageMark>(__db) {
      @Override
      public String createQuery() {
        // Placeholder order follows the column list, and bind below must use the same 1-based
        // positions; for example, content is position 4 and operation is position 17.
        return "INSERT OR ABORT INTO `note`(`uuid`,`bookId`,`userId`,`content`,`fileId`,`fileId2`,`contentId`,`contentId2`,`offset`,`offset2`,`type`,`createTime`,`modifyTime`,`mark`,`noteId`,`version`,`operation`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PageMark value) {
        // A null string field is bound as SQL NULL through bindNull, because bindString is only
        // reached for non-null values.
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getBookId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBookId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
        // Numeric fields are bound with bindLong without a null check; the read loops restore them
        // as int, except createTime, modifyTime and version, which are read as long.
        stmt.bindLong(5, value.getFileId());
        stmt.bindLong(6, value.getFileId2());
        stmt.bindLong(7, value.getContentId());
        stmt.bindLong(8, value.getContentId2());
        stmt.bindLong(9, value.getOffset());
        stmt.bindLong(10, value.getOffset2());
        stmt.bindLong(11, value.getType());
        stmt.bindLong(12, value.getCreateTime());
        stmt.bindLong(13, value.getModifyTime());
        if (value.getMark() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getMark());
        }
        if (value.getNoteId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getNoteId());
        }
        // version and operation close the list at positions 16 and 17. A new column appended to
        // the query needs a matching bind here, in the replace adapter and in the update adapter,
        // where the WHERE placeholder would then move from 18.
        stmt.bindLong(16, value.getVersion());
        stmt.bindLong(17, value.getOperation());
      }
    };
    // Binding is identical to the first adapter and only the conflict rule in the SQL differs, so
    // the two bind bodies must be kept in step.
    this.__insertionAdapterOfPageMark_1 = new EntityInsertionAdapter<PageMark>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `note`(`uuid`,`bookId`,`userId`,`content`,`fileId`,`fileId2`,`contentId`,`contentId2`,`offset`,`offset2`,`type`,`createTime`,`modifyTime`,`mark`,`noteId`,`version`,`operation`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PageMark value) {
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getBookId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBookId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
        stmt.bindLong(5, value.getFileId());
        stmt.bindLong(6, value.getFileId2());
        stmt.bindLong(7, value.getContentId());
        stmt.bindLong(8, value.getContentId2());
        stmt.bindLong(9, value.getOffset());
        stmt.bindLong(10, value.getOffset2());
        stmt.bindLong(11, value.getType());
        stmt.bindLong(12, value.getCreateTime());
        stmt.bindLong(13, value.getModifyTime());
        if (value.getMark() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getMark());
        }
        if (value.getNoteId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getNoteId());
        }
        stmt.bindLong(16, value.getVersion());
        stmt.bindLong(17, value.getOperation());
      }
    };
    this.__deletionAdapterOfPageMark = new EntityDeletionOrUpdateAdapter<PageMark>(__db) {
      @Override
      public String createQuery() {
        // A PageMark with a null uuid binds NULL here, and `uuid = NULL` is never true in SQL, so
        // such a delete removes no rows.
        return "DELETE FROM `note` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PageMark value) {
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
      }
    };
    // The update binds 18 values: 17 for SET, in the same order as the insert columns, and the
    // uuid again for the WHERE clause.
    this.__updateAdapterOfPageMark = new EntityDeletionOrUpdateAdapter<PageMark>(__db) {
      @Override
      public String createQuery() {
        // The SET list also writes uuid, but the WHERE value comes from the same getter, so the
        // key is matched and written back unchanged. This statement cannot move a row to a new
        // uuid.
        return "UPDATE OR ABORT `note` SET `uuid` = ?,`bookId` = ?,`userId` = ?,`content` = ?,`fileId` = ?,`fileId2` = ?,`contentId` = ?,`contentId2` = ?,`offset` = ?,`offset2` = ?,`type` = ?,`createTime` = ?,`modifyTime` = ?,`mark` = ?,`noteId` = ?,`version` = ?,`operation` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PageMark value) {
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getBookId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBookId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
        stmt.bindLong(5, value.getFileId());
        stmt.bindLong(6, value.getFileId2());
        stmt.bindLong(7, value.getContentId());
        stmt.bindLong(8, value.getContentId2());
        stmt.bindLong(9, value.getOffset());
        stmt.bindLong(10, value.getOffset2());
        stmt.bindLong(11, value.getType());
        stmt.bindLong(12, value.getCreateTime());
        stmt.bindLong(13, value.getModifyTime());
        if (value.getMark() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getMark());
        }
        if (value.getNoteId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getNoteId());
        }
        stmt.bindLong(16, value.getVersion());
        stmt.bindLong(17, value.getOperation());
        // Position 18 feeds the WHERE clause. For example, a mark with uuid "u1" sets every column
        // of the row whose uuid is "u1" and reports 1, or reports 0 if no such row exists.
        if (value.getUuid() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getUuid());
        }
      }
    };
    // bookId and uuid must both match, so a uuid stored under another book leaves that row
    // untouched.
    this.__preparedStmtOfDeleteByBookAndUuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "delete from note where bookId = ? and uuid = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the SQLite row id of the new row. A constraint conflict throws out of
   * insertAndReturnId and skips setTransactionSuccessful, so the transaction ends rolled back and
   * nothing is returned.
   */
  @Override
  public long insert(final PageMark pageMark) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPageMark.insertAndReturnId(pageMark);
      // Must come after the write succeeds and before endTransaction; without it, endTransaction
      // would roll the insert back even though an id was returned.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both success and failure, so the transaction opened above is always closed, and it
      // is committed only if it was marked successful.
      __db.endTransaction();
    }
  }

  /**
   * Returns the row id of the row just written. When the insert displaced an older conflicting
   * row, that old row is gone and the id belongs to the new row.
   */
  @Override
  public long insertOrReplace(final PageMark pageMark) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPageMark_1.insertAndReturnId(pageMark);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handle runs the uuid delete and returns the number of rows it removed: 0 when no row has that
   * uuid, otherwise the count of rows with that uuid.
   */
  @Override
  public int delete(final PageMark pageMark) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfPageMark.handle(pageMark);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows were rewritten, taken from the single UPDATE run by the update adapter.
   */
  @Override
  public int update(final PageMark pageMark) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfPageMark.handle(pageMark);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple binds and runs the update once per element and sums the counts, all inside one
   * transaction. For example, three marks of which two have uuids in the table return 2. An
   * exception on any element also rolls back the earlier updates, and no arguments return 0.
   */
  @Override
  public int updateAll(final PageMark... pageMarks) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfPageMark.handleMultiple(pageMarks);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same as updateAll but takes a List; an empty list runs no statements and returns 0.
   */
  @Override
  public int updateList(final List<PageMark> pageMarks) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfPageMark.handleMultiple(pageMarks);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The statement is acquired before the transaction opens and released after it closes, so the
   * compiled delete is held only for this call.
   */
  @Override
  public int deleteByBookAndUuid(String bookId, String uuid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByBookAndUuid.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null argument binds NULL, which matches no row, so the method then returns 0.
      if (bookId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, bookId);
      }
      _argIndex = 2;
      if (uuid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, uuid);
      }
      // executeUpdateDelete returns the number of rows removed by this one statement.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Hands the statement back to the shared holder so that the next call reuses the compiled
      // delete instead of compiling it again.
      __preparedStmtOfDeleteByBookAndUuid.release(_stmt);
    }
  }

  /**
   * Reads outside any explicit transaction. It keeps only rows whose operation differs from the
   * argument; for example, rows with operation 0, 2 and 2 and an argument of 2 yield only the
   * first row.
   */
  @Override
  public List<PageMark> queryNotesExcludingOperation(String bookId, String userId, int operation) {
    // Ordering example: rows with (fileId, createTime) of (2, 10), (1, 5) and (1, 9) come back as
    // (1, 9), (1, 5), (2, 10), so files rise and the newest comes first within a file.
    final String _sql = "select * from note where bookId = ? and userId = ? and operation != ? order by fileId asc , createTime desc";
    // The argument count 3 must equal the placeholders in the SQL. The query object comes from a
    // pool and goes back through release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (bookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, operation);
    // The cursor opened here belongs to this method and is closed in finally, even if building a
    // row throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop. getColumnIndexOrThrow throws
      // if the result lacks a column, so the mapping depends on column names rather than on the
      // column order of select *.
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfFileId2 = _cursor.getColumnIndexOrThrow("fileId2");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfContentId2 = _cursor.getColumnIndexOrThrow("contentId2");
      final int _cursorIndexOfOffset = _cursor.getColumnIndexOrThrow("offset");
      final int _cursorIndexOfOffset2 = _cursor.getColumnIndexOrThrow("offset2");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
      final int _cursorIndexOfMark = _cursor.getColumnIndexOrThrow("mark");
      final int _cursorIndexOfNoteId = _cursor.getColumnIndexOrThrow("noteId");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
      // Sized from the row count. A query that matches nothing yields an empty list, never null.
      final List<PageMark> _result = new ArrayList<PageMark>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PageMark _item;
        // Each row gets a fresh PageMark, so items in the list share no object.
        _item = new PageMark();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final String _tmpBookId;
        _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final int _tmpFileId;
        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final int _tmpFileId2;
        _tmpFileId2 = _cursor.getInt(_cursorIndexOfFileId2);
        _item.setFileId2(_tmpFileId2);
        final int _tmpContentId;
        _tmpContentId = _cursor.getInt(_cursorIndexOfContentId);
        _item.setContentId(_tmpContentId);
        final int _tmpContentId2;
        _tmpContentId2 = _cursor.getInt(_cursorIndexOfContentId2);
        _item.setContentId2(_tmpContentId2);
        final int _tmpOffset;
        _tmpOffset = _cursor.getInt(_cursorIndexOfOffset);
        _item.setOffset(_tmpOffset);
        final int _tmpOffset2;
        _tmpOffset2 = _cursor.getInt(_cursorIndexOfOffset2);
        _item.setOffset2(_tmpOffset2);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpCreateTime;
        // createTime, modifyTime and version are read with getLong; the other numeric columns are
        // read with getInt.
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmpMark;
        _tmpMark = _cursor.getString(_cursorIndexOfMark);
        _item.setMark(_tmpMark);
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _item.setNoteId(_tmpNoteId);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final int _tmpOperation;
        _tmpOperation = _cursor.getInt(_cursorIndexOfOperation);
        _item.setOperation(_tmpOperation);
        _result.add(_item);
      }
      // The list is complete before the finally block closes the cursor, and no item refers to the
      // cursor.
      return _result;
    } finally {
      // The cursor is closed before the query object returns to the pool; neither may be used
      // after this point.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same mapping and ordering as queryNotesExcludingOperation but without the operation filter, so
   * every note of the book and user is returned.
   */
  @Override
  public List<PageMark> queryNotesByBookAndUser(String bookId, String userId) {
    final String _sql = "select * from note where bookId = ? and userId = ? order by fileId asc , createTime desc";
    // Two placeholders, so the pooled query is acquired for two arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (bookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfFileId2 = _cursor.getColumnIndexOrThrow("fileId2");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfContentId2 = _cursor.getColumnIndexOrThrow("contentId2");
      final int _cursorIndexOfOffset = _cursor.getColumnIndexOrThrow("offset");
      final int _cursorIndexOfOffset2 = _cursor.getColumnIndexOrThrow("offset2");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
      final int _cursorIndexOfMark = _cursor.getColumnIndexOrThrow("mark");
      final int _cursorIndexOfNoteId = _cursor.getColumnIndexOrThrow("noteId");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
      // As above, a query with no matching rows yields an empty list.
      final List<PageMark> _result = new ArrayList<PageMark>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PageMark _item;
        _item = new PageMark();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final String _tmpBookId;
        _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final int _tmpFileId;
        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final int _tmpFileId2;
        _tmpFileId2 = _cursor.getInt(_cursorIndexOfFileId2);
        _item.setFileId2(_tmpFileId2);
        final int _tmpContentId;
        _tmpContentId = _cursor.getInt(_cursorIndexOfContentId);
        _item.setContentId(_tmpContentId);
        final int _tmpContentId2;
        _tmpContentId2 = _cursor.getInt(_cursorIndexOfContentId2);
        _item.setContentId2(_tmpContentId2);
        final int _tmpOffset;
        _tmpOffset = _cursor.getInt(_cursorIndexOfOffset);
        _item.setOffset(_tmpOffset);
        final int _tmpOffset2;
        _tmpOffset2 = _cursor.getInt(_cursorIndexOfOffset2);
        _item.setOffset2(_tmpOffset2);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmpMark;
        _tmpMark = _cursor.getString(_cursorIndexOfMark);
        _item.setMark(_tmpMark);
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _item.setNoteId(_tmpNoteId);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final int _tmpOperation;
        _tmpOperation = _cursor.getInt(_cursorIndexOfOperation);
        _item.setOperation(_tmpOperation);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are freed even when the loop throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches rows whose userId equals the fixed literal in the SQL rather than a bound value; rows
   * with a NULL userId fail that equality and are not returned.
   */
  @Override
  public List<PageMark> queryNotesByBookWithoutUser(String bookId) {
    final String _sql = "select * from note where bookId = ? and userId = '' order by fileId asc,createTime desc";
    // Only bookId is bound; the userId test is part of the SQL text itself.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null bookId binds NULL, which matches no row, so an empty list results.
    if (bookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfBookId = _cursor.getColumnIndexOrThrow("bookId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfFileId2 = _cursor.getColumnIndexOrThrow("fileId2");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("contentId");
      final int _cursorIndexOfContentId2 = _cursor.getColumnIndexOrThrow("contentId2");
      final int _cursorIndexOfOffset = _cursor.getColumnIndexOrThrow("offset");
      final int _cursorIndexOfOffset2 = _cursor.getColumnIndexOrThrow("offset2");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfModifyTime = _cursor.getColumnIndexOrThrow("modifyTime");
      final int _cursorIndexOfMark = _cursor.getColumnIndexOrThrow("mark");
      final int _cursorIndexOfNoteId = _cursor.getColumnIndexOrThrow("noteId");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfOperation = _cursor.getColumnIndexOrThrow("operation");
      final List<PageMark> _result = new ArrayList<PageMark>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PageMark _item;
        _item = new PageMark();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final String _tmpBookId;
        _tmpBookId = _cursor.getString(_cursorIndexOfBookId);
        _item.setBookId(_tmpBookId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final int _tmpFileId;
        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final int _tmpFileId2;
        _tmpFileId2 = _cursor.getInt(_cursorIndexOfFileId2);
        _item.setFileId2(_tmpFileId2);
        final int _tmpContentId;
        _tmpContentId = _cursor.getInt(_cursorIndexOfContentId);
        _item.setContentId(_tmpContentId);
        final int _tmpContentId2;
        _tmpContentId2 = _cursor.getInt(_cursorIndexOfContentId2);
        _item.setContentId2(_tmpContentId2);
        final int _tmpOffset;
        _tmpOffset = _cursor.getInt(_cursorIndexOfOffset);
        _item.setOffset(_tmpOffset);
        final int _tmpOffset2;
        _tmpOffset2 = _cursor.getInt(_cursorIndexOfOffset2);
        _item.setOffset2(_tmpOffset2);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmpMark;
        _tmpMark = _cursor.getString(_cursorIndexOfMark);
        _item.setMark(_tmpMark);
        final String _tmpNoteId;
        _tmpNoteId = _cursor.getString(_cursorIndexOfNoteId);
        _item.setNoteId(_tmpNoteId);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmpVersion);
        final int _tmpOperation;
        _tmpOperation = _cursor.getInt(_cursorIndexOfOperation);
        _item.setOperation(_tmpOperation);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Same cleanup order as the other reads: the cursor first, then the pooled statement.
      _cursor.close();
      _statement.release();
    }
  }
}
