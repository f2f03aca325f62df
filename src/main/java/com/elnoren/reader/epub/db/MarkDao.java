/*
 * Declares the Room operations on the `bookMark` table that MarkDatabase calls: inserts, delete
 * and update by the uuid key, delete by book and uuid, and three reads of a book's bookmarks, each
 * sorted by fileId ascending and then newest createTime first.
 */
package com.elnoren.reader.epub.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.elnoren.reader.epub.mark.BookMarks;

import java.util.List;

/**
 * DAO for the bookMark table; {@link MarkDaoImpl} implements it.
 */
@Dao
public interface MarkDao {

    @Insert
    long insert(BookMarks bookMarks);

    /**
     * REPLACE overwrites a row with the same uuid; plain insert fails on one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertOrReplace(BookMarks bookMarks);

    @Delete
    int delete(BookMarks bookMarks);

    @Update
    int update(BookMarks bookMarks);

    @Query("delete from bookMark where bookId = :bookId and uuid = :uuid")
    int deleteByBookAndUuid(String bookId, String uuid);

    @Query("select * from bookMark where bookId = :bookId and userId = :userId and operation != :operation order by fileId asc , createTime desc")
    List<BookMarks> queryBookMarksExcludingOperation(String bookId, String userId, int operation);

    @Query("select * from bookMark where bookId = :bookId and userId = :userId order by fileId asc , createTime desc")
    List<BookMarks> queryBookMarksByBookAndUser(String bookId, String userId);

    /**
     * Matches only an empty userId, so rows whose userId is NULL are not returned.
     */
    @Query("select * from bookMark where bookId = :bookId and userId = '' order by fileId asc,createTime desc")
    List<BookMarks> queryBookMarksByBookWithoutUser(String bookId);
}
