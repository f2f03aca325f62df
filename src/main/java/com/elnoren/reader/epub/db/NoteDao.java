/*
 * Declares the Room operations on the `note` table of PageMark text marks: inserts with or without
 * replacing, single and batch updates keyed by uuid, delete by book and uuid, and three reads of a
 * book's marks sorted by fileId ascending and then newest createTime first.
 */
package com.elnoren.reader.epub.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.elnoren.reader.epub.mark.PageMark;

import java.util.List;

/**
 * DAO for the note table (text marks); {@link NoteDaoImpl} implements it.
 */
@Dao
public interface NoteDao {

    @Insert
    long insert(PageMark pageMark);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertOrReplace(PageMark pageMark);

    @Delete
    int delete(PageMark pageMark);

    @Update
    int update(PageMark pageMark);

    /**
     * The varargs and list forms update each mark by its uuid and return the total number of rows
     * changed.
     */
    @Update
    int updateAll(PageMark... pageMarks);

    @Update
    int updateList(List<PageMark> pageMarks);

    @Query("delete from note where bookId = :bookId and uuid = :uuid")
    int deleteByBookAndUuid(String bookId, String uuid);

    @Query("select * from note where bookId = :bookId and userId = :userId and operation != :operation order by fileId asc , createTime desc")
    List<PageMark> queryNotesExcludingOperation(String bookId, String userId, int operation);

    @Query("select * from note where bookId = :bookId and userId = :userId order by fileId asc , createTime desc")
    List<PageMark> queryNotesByBookAndUser(String bookId, String userId);

    /**
     * Only an empty userId matches; marks whose userId is NULL are not returned.
     */
    @Query("select * from note where bookId = :bookId and userId = '' order by fileId asc,createTime desc")
    List<PageMark> queryNotesByBookWithoutUser(String bookId);
}
