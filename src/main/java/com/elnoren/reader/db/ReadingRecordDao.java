package com.elnoren.reader.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

/**
 * DAO for the ReadingRecord table; {@link ReadingRecordDao_Impl} implements it.
 */
@Dao
public interface ReadingRecordDao {

    /** The user's record for a book, null until one is saved; updates when the table changes. */
    @Query("select * from ReadingRecord where userId = :userId and bookId = :bookId")
    LiveData<ReadingRecord> getReadingRecord(String userId, String bookId);

    /**
     * A save for a user and book that already have a row replaces that row. Returns the SQLite row
     * id of the inserted row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertOrReplace(ReadingRecord record);
}
