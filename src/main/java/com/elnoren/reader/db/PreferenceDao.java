package com.elnoren.reader.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

/**
 * DAO for the Preference table (one row a user); {@link PreferenceDao_Impl} implements it.
 */
@Dao
public interface PreferenceDao {

    /** The user's preference, null until one is saved; updates when the table changes. */
    @Query("select * from Preference where userId = :userId")
    LiveData<Preference> getPreference(String userId);

    /**
     * REPLACE deletes a row that conflicts on a key and inserts the new one; the new row id is
     * returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertOrReplace(Preference preference);
}
