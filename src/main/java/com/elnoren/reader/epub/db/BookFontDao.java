/*
 * Room data access for the BookFont table: it reads all rows or one row by objectId, and updates,
 * inserts or deletes rows. Each write returns a row count or the new row id.
 */
package com.elnoren.reader.epub.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.elnoren.reader.epub.BookFont;

import java.util.List;

@Dao
public interface BookFontDao {

    @Query("select * from BookFont")
    List<BookFont> getAllBookFonts();

    /**
     * Returns null when no row matches.
     */
    @Query("select * from BookFont where objectId = :objectId")
    BookFont findBookFontByObjectId(String objectId);

    @Update
    int updateBookFont(BookFont bookFont);

    @Update
    int updateBookFonts(List<BookFont> bookFonts);

    @Update
    int updateBookFontsArray(BookFont... bookFonts);

    /**
     * REPLACE removes any row with the same id before inserting, so both insert methods act as an
     * upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertBookFont(BookFont bookFont);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertOrReplaceBookFont(BookFont bookFont);

    @Delete
    int deleteBookFont(BookFont bookFont);

    @Query("delete from BookFont where id = :id")
    int deleteBookFontById(int id);

}
