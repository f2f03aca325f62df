/*
 * Stores, reads, changes and deletes reading notes in the "bookNote" table, taking the open
 * SQLiteDatabase from SettingsChangedListener on each call. Each row is keyed by book ID, file ID
 * and a begin and end position, each position being a content ID plus an offset within that
 * content. Inserts and range updates copy the fields of a BookNote into ContentValues and stamp
 * "time" and "date" with the current clock. Lookups and deletes match rows on all or part of that
 * key, and several deletes fall back from an exact range match to a start-only and then an
 * end-only match. The merge methods first find the stored neighbour note through
 * findNoteByOffsets, then rewrite that row so it spans both ranges and holds both texts.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elnoren.document.BookNote;
import com.elnoren.reader.document.WordInfo;
import com.elnoren.util.SettingsChangedListener;

import java.util.ArrayList;

/**
 * Every method fetches the database afresh instead of holding it, so a call works against
 * whichever database SettingsChangedListener returns at that moment.
 */
public class BookNoteDao
{
    private Context context;

    /**
     * Holds the list built by the most recent queryNotesByFile or queryNotesByBook call; each of
     * those replaces it with a new list, so a list handed out earlier is not emptied by a later
     * query.
     */
    private ArrayList<BookNote> notes;

    public BookNoteDao(Context context)
    {
        this.context = context;
    }

    /**
     * Builds a row from loose values rather than a BookNote and returns the row ID from
     * SQLiteDatabase.insert, which is -1 if the insert fails.
     */
    public long insertNoteValues(String bookID, int fileID, int bContentID,
            int eContentID, int bOffset, int eOffset, String note, int type,
            int color)
    {
        long result = 0;
        ContentValues values = new ContentValues();
        values.put("bookID", bookID);
        values.put("fileID", fileID);
        values.put("bcontentID", bContentID);
        values.put("econtentID", eContentID);
        values.put("boffset", bOffset);
        values.put("eoffset", eOffset);
        values.put("type", type);
        values.put("color", color);
        // "time" and "date" come from two separate clock reads, so they can differ by a
        // millisecond or so; queryNotesByBook sorts on "date".
        values.put("time", System.currentTimeMillis());
        values.put("date", System.currentTimeMillis());
        values.put("note", note);
        // This method does not check the returned database for null before inserting, unlike the
        // BookNote-based inserts below.
        SQLiteDatabase db = SettingsChangedListener.getDatabase();
        result = db.insert("bookNote", null, values);
        Log.d("bookNoteManager", "insert success");
        return result;
    }

    /**
     * Same column mapping as insertNoteValues but read from the note's getters; returns -1 when
     * there is no database and otherwise the row ID or -1 from insert.
     */
    public long insertBookNote(BookNote baseBookNote)
    {
        long result = -1;
        ContentValues values = new ContentValues();
        values.put("bookID", baseBookNote.getBookId());
        values.put("fileID", baseBookNote.getFileId());
        values.put("bcontentID", baseBookNote.getbContentId());
        values.put("econtentID", baseBookNote.geteContentId());
        values.put("boffset", baseBookNote.getbOffset());
        values.put("eoffset", baseBookNote.geteOffset());
        values.put("type", baseBookNote.getType());
        values.put("color", baseBookNote.getColor());
        values.put("time", System.currentTimeMillis());
        values.put("date", System.currentTimeMillis());
        values.put("note", baseBookNote.getNote());
        SQLiteDatabase db = SettingsChangedListener.getDatabase();
        // Leaves result at -1 when no database is available, so callers see the same value as a
        // failed insert.
        if (db != null)
        {
            result = db.insert("bookNote", null, values);
            Log.d("bookNoteManager", "insert success " + result);
        }
        return result;
    }

    /**
     * Clears any stored notes that lie inside or share an end point with the new note's range,
     * then inserts the new note, so one range is not highlighted twice.
     */
    public long insertBookNoteReplacing(BookNote baseBookNote)
    {
        ContentValues values = new ContentValues();
        long result = -1;
        values.put("bookID", baseBookNote.getBookId());
        values.put("fileID", baseBookNote.getFileId());
        values.put("bcontentID", baseBookNote.getbContentId());
        values.put("econtentID", baseBookNote.geteContentId());
        values.put("boffset", baseBookNote.getbOffset());
        values.put("eoffset", baseBookNote.geteOffset());
        values.put("type", baseBookNote.getType());
        values.put("color", baseBookNote.getColor());
        values.put("time", System.currentTimeMillis());
        values.put("date", System.currentTimeMillis());
        values.put("note", baseBookNote.getNote());
        SQLiteDatabase db = SettingsChangedListener.getDatabase();
        // The delete runs before the insert; in the other order the containment query in
        // deleteOverlappingNotes would match the row just inserted and delete it again.
        deleteOverlappingNotes(baseBookNote);
        if (db != null)
        {
            result = db.insert("bookNote", null, values);
            Log.d("bookNoteManager", "insert success " + result);
        }
        return result;
    }

    /**
     * Returns every note of one file of one book, in whatever order SQLite yields them; the result
     * is an empty list when nothing matches.
     */
    public ArrayList<BookNote> queryNotesByFile(String bookID, int fileID)
    {
        String sql = "select * from bookNote where bookID= ? and fileID = ?";
        SQLiteDatabase db = SettingsChangedListener.getDatabase();
        if (db != null)
        {
            // Both arguments are bound as strings, and String.valueOf turns a null bookID into the
            // text "null", which then only matches a book stored under that literal ID.
            Cursor c = db.rawQuery(sql, new String[]
                {
                    String.valueOf(bookID), String.valueOf(fileID)
                });
            // A fresh list per call; the clear on the next line acts on an already empty list.
            notes = new ArrayList<BookNote>();
            notes.clear();
            // With no rows the loop is skipped and the empty list is returned; when there is no
            // database at all, the method returns whatever the field held from an earlier query,
            // or null if none ran.
            if (c != null && c.getCount() > 0)
            {
                BookNote baseBookNote;
                while (c.moveToNext())
                {
                    baseBookNote = new BookNote();

                    String noteBookID = c.getString(c
                            .getColumnIndex("bookID"));
                    int nbFileID = c.getInt(c
                            .getColumnIndex("fileID"));
                    int bContentID = c.getInt(c
                            .getColumnIndex("bcontentID"));
                    int eContentID = c.getInt(c
                            .getColumnIndex("econtentID"));
                    int bOffset = c.getInt(c
                            .getColumnIndex("boffset"));
                    int eOffset = c.getInt(c
                            .getColumnIndex("eoffset"));
                    int noteType = c.getInt(c
                            .getColumnIndex("type"));
                    // Despite the variable name, this reads the "note" column, the note's text,
                    // and it is passed to setNote below.
                    String backgroundColor = c.getString(c
                            .getColumnIndex("note"));
                    int color = c.getInt(c
                            .getColumnIndex("color"));
                    long date = c.getLong(c.getColumnIndex("date"));
                    long time = c.getLong(c.getColumnIndex("time"));

                    baseBookNote.setBookId(noteBookID);
                    baseBookNote.setFileId(nbFileID);
                    baseBookNote.setbContentId(bContentID);
                    baseBookNote.seteContentId(eContentID);
                    baseBookNote.setbOffset(bOffset);
                    baseBookNote.seteOffset(eOffset);
                    baseBookNote.setDate(date);
                    baseBookNote.setTime(time);
                    baseBookNote.setNote(backgroundColor);
                    baseBookNote.setColor(color);
                    baseBookNote.setType(noteType);

                    notes.add(baseBookNote);
                }
                c.close();
            }
        }
        // Returns the shared field itself, so the caller's list stays valid until the next query
        // replaces the field.
        return notes;
    }

    /**
     * Returns all notes of a book across its files, grouped by file and newest first within each
     * file.
     */
    public ArrayList<BookNote> queryNotesByBook(String bookID)
    {
        // Sort example: rows (fileID 2, date 500), (fileID 1, date 100), (fileID 1, date 300) come
        // back as file 1 date 300, file 1 date 100, then file 2 date 500.
        String sql = "select * from bookNote where bookID= ?"
                + " order by fileID asc , date desc";
        SQLiteDatabase db = SettingsChangedListener.getDatabase();
        if (db != null)
        {
            Cursor c = db.rawQuery(sql, new String[]
                {
                    String.valueOf(bookID)
                });
            notes = new ArrayList<BookNote>();
            notes.clear();
            if (c != null && c.getCount() > 0)
            {
                BookNote baseBookNote;
                while (c.moveToNext())
                {
                    baseBookNote = new BookNote();

                    String noteBookID = c.getString(c
                            .getColumnIndex("bookID"));
                    int nbFileID = c.getInt(c
                            .getColumnIndex("fileID"));
                    int bContentID = c.getInt(c
                            .getColumnIndex("bcontentID"));
                    int eContentID = c.getInt(c
                            .getColumnIndex("econtentID"));
                    int bOffset = c.getInt(c
                            .getColumnIndex("boffset"));
                    int eOffset = c.getInt(c
                            .getColumnIndex("eoffset"));
                    int noteType = c.getInt(c
                            .getColumnIndex("type"));
                    String backgroundColor = c.getString(c
                            .getColumnIndex("note"));
                    int color = c.getInt(c
                            .getColumnIndex("color"));
                    long date = c.getLong(c.getColumnIndex("date"));
                    long time = c.getLong(c.getColumnIndex("time"));

                    baseBookNote.setBookId(noteBookID);
                    baseBookNote.setFileId(nbFileID);
                    baseBookNote.setbContentId(bContentID);
                    baseBookNote.seteContentId(eContentID);
                    baseBookNote.setbOffset(bOffset);
                    baseBookNote.seteOffset(eOffset);
                    baseBookNote.setDate(date);
                    baseBookNote.setTime(time);
                    baseBookNote.setNote(backgroundColor);
                    baseBookNote.setColor(color);
                    baseBookNote.setType(noteType);

                    notes.add(baseBookNote);
                }
                c.close();
            }
        }
        return notes;
    }

    /**
     * Deletes only the row whose book, file, begin and end positions all equal the note's; returns
     * the number of rows deleted, 0 when none match or there is no database.
     */
    public int deleteNote(BookNote baseBookNote)
    {
        SQLiteDatabase db = SettingsChangedListener.getDatabase();
        int bookNoteNum = 0;
        if (db != null)
        {
            // The where clause spells the columns "bookId" and "fileId" while inserts use "bookID"
            // and "fileID"; SQLite column names ignore case, so both refer to the same columns.
            bookNoteNum = db
                    .delete("bookNote", "bookId = ? and fileId = ? and "
                            + "bcontentID = ? and "
                            + "econtentID = ? and "
                            + "boffset = ? and eoffset"
                            + " = ?", new String[]
                        {
                            baseBookNote.getBookId(),
                            String.valueOf(baseBookNote.getFileId()),
                            String.valueOf(baseBookNote.getbContentId()),
                            String.valueOf(baseBookNote.geteContentId()),
                            String.valueOf(baseBookNote.getbOffset()),
                            String.valueOf(baseBookNote.geteOffset())
                        });
        }
        return bookNoteNum;
    }

    /**
     * Deletes the notes lying inside the given note's range; if none are found,
     * falls back to an exact match, then to a match on the start, then on the end.
     */
    public int deleteOverlappingNotes(BookNote baseBookNote)
    {
        // The count returned is the value of the last delete issued, so after the containment loop
        // it reflects only the final matched row rather than a running total.
        SQLiteDatabase db = SettingsChangedListener.getDatabase();
        int delbookNum = 0;
        // Containment compares content IDs and offsets each on its own: for a given note with
        // begin (2, 10) and end (4, 5), a stored note at (3, 12) to (3, 4) matches, but one at (3,
        // 2) to (3, 4) does not, because its begin offset 2 is below 10.
        String rlastq = " where bookId = ? and fileId = ? and bcontentID >= ? and "
                + "econtentID <= ? and boffset >= ? and eoffset <= ?";
        String sql = "select * from bookNote" + rlastq;
        if (db != null)
        {
            Cursor c = db.rawQuery(sql, new String[]
                {
                    String.valueOf(baseBookNote.getBookId()),
                    String.valueOf(baseBookNote.getFileId()),
                    String.valueOf(baseBookNote.getbContentId()),
                    String.valueOf(baseBookNote.geteContentId()),
                    String.valueOf(baseBookNote.getbOffset()),
                    String.valueOf(baseBookNote.geteOffset())
                });
            // The fallback chain below runs only when the containment query finds nothing.
            if (c != null && c.getCount() > 0)
            {
                while (c.moveToNext())
                {
                    String noteBookID = c.getString(c
                            .getColumnIndex("bookID"));
                    int nbFileID = c.getInt(c.getColumnIndex("fileID"));
                    int bContentID = c.getInt(c
                            .getColumnIndex("bcontentID"));
                    int eContentID = c.getInt(c
                            .getColumnIndex("econtentID"));
                    int bOffset = c.getInt(c.getColumnIndex("boffset"));
                    int eOffset = c.getInt(c.getColumnIndex("eoffset"));
                    // Each contained row is deleted by its own full key read from the cursor, so
                    // two stored notes with an identical key are both removed on the first pass.
                    delbookNum = db.delete("bookNote",
                            "bookId = ? and fileId = ? and "
                                    + "bcontentID = ? and "
                                    + "econtentID = ? and "
                                    + "boffset = ? and "
                                    + "eoffset = ?", new String[]
                                    {
                                            noteBookID, String.valueOf(nbFileID),
                                            String.valueOf(bContentID),
                                            String.valueOf(eContentID),
                                            String.valueOf(bOffset),
                                            String.valueOf(eOffset)
                                    });
                }
                c.close();
            }
            else
            {
                // First fallback: a stored note whose whole range equals the given note's.
                delbookNum = db.delete("bookNote",
                        "bookId = ? and fileId = ? and bcontentID"
                                + " = ? and econtentID = ? and "
                                + "boffset = ? and "
                                + "eoffset = ?", new String[]
                                {
                                        baseBookNote.getBookId(),
                                        String.valueOf(baseBookNote.getFileId()),
                                        String.valueOf(baseBookNote.getbContentId()),
                                        String.valueOf(baseBookNote.geteContentId()),
                                        String.valueOf(baseBookNote.getbOffset()),
                                        String.valueOf(baseBookNote.geteOffset())

                                });
                // Second fallback, used only if the exact match deleted nothing: any note starting
                // at the same content ID and offset, whatever its end.
                if (delbookNum <= 0)
                {
                    delbookNum = db.delete("bookNote",
                            "bookId = ? and fileId = ? and "
                                    + "bcontentID = ?  and "
                                    + "boffset = ? ", new String[]
                                    {
                                            baseBookNote.getBookId(),
                                            String.valueOf(baseBookNote.getFileId()),
                                            String.valueOf(baseBookNote.getbContentId()),
                                            String.valueOf(baseBookNote.getbOffset())

                                    });
                    // Last fallback: any note ending at the same content ID and offset, whatever
                    // its start.
                    if (delbookNum <= 0)
                    {
                        delbookNum = db.delete("bookNote",
                                "bookId = ? and fileId = ? and "
                                        + "econtentID = ?  and "
                                        + "eoffset = ? ", new String[]
                                        {
                                                baseBookNote.getBookId(),
                                                String.valueOf(baseBookNote.getFileId()),
                                                String.valueOf(baseBookNote.geteContentId()),
                                                String.valueOf(baseBookNote.geteOffset())

                                        });
                    }
                }
            }
        }
        // 0 when there is no database or no stage matched anything.
        return delbookNum;

    }

    /**
     * Same exact-key delete as deleteNote, taking the key as separate values; returns the number
     * of rows removed.
     */
    public int deleteNoteByKey(String bookID, int fileID, int bContentID,
            int eContentID, int bOffset, int eOffset)
    {
        SQLiteDatabase db = SettingsChangedListener.getDatabase();
        int bookNoteNum = 0;
        if (db != null)
        {
            bookNoteNum = db
                    .delete("bookNote", "bookId = ? and fileId = ? and "
                            + "bcontentID = ? and "
                            + "econtentID = ? and "
                            + "boffset = ? and eoffset"
                            + " = ?", new String[]
                        {
                            bookID, String.valueOf(fileID),
                            String.valueOf(bContentID),
                            String.valueOf(eContentID),
                            String.valueOf(bOffset), String.valueOf(eOffset)
                        });
        }
        return bookNoteNum;
    }

    /**
     * Overwrites the row whose full key equals updateNote's with every field of baseBookNote,
     * including its range and text; returns true when at least one row changed.
     */
    public boolean updateNoteRange(BookNote baseBookNote, BookNote updateNote)
    {
        long result = 0;
        ContentValues values = new ContentValues();
        values.put("bookID", baseBookNote.getBookId());
        values.put("fileID", baseBookNote.getFileId());
        values.put("bcontentID", baseBookNote.getbContentId());
        values.put("boffset", baseBookNote.getbOffset());
        values.put("econtentID", baseBookNote.geteContentId());
        values.put("eoffset", baseBookNote.geteOffset());
        values.put("type", baseBookNote.getType());
        values.put("color", baseBookNote.getColor());
        values.put("time", System.currentTimeMillis());
        values.put("date", System.currentTimeMillis());
        values.put("note", baseBookNote.getNote());
        SQLiteDatabase db = SettingsChangedListener.getDatabase();
        if (db != null)
        {
            // updateNote only supplies the key of the row to change; none of its other fields are
            // written.
            result = db.update("bookNote", values, "bookId = ? and fileId = ? and "
                    + "bcontentID = ? and boffset = ? and "
                    + "econtentID = ? and eoffset = ?", new String[]
                        {
                            updateNote.getBookId(), String.valueOf(updateNote.getFileId()),
                            String.valueOf(updateNote.getbContentId()),
                            String.valueOf(updateNote.getbOffset()),
                            String.valueOf(updateNote.geteContentId()),
                            String.valueOf(updateNote.geteOffset())
                        });

            Log.d("update result=", " " + result);

        }
        // update returns the count of affected rows, so 0 means no row had updateNote's exact key,
        // or there was no database.
        return result != 0;
    }

    /**
     * Joins the given note onto the front of a stored note that follows it: the stored row is
     * rewritten to start where baseBookNote starts and end where the stored note ends, with
     * baseBookNote's text placed first.
     */
    public boolean mergeNoteWithPrevious(BookNote baseBookNote,
                                         BookNote updateNote)
    {
        long result = 0;
        ContentValues values = new ContentValues();
        values.put("bookID", baseBookNote.getBookId());
        values.put("fileID", baseBookNote.getFileId());
        values.put("type", baseBookNote.getType());
        values.put("color", baseBookNote.getColor());
        values.put("time", System.currentTimeMillis());
        values.put("date", System.currentTimeMillis());
        SQLiteDatabase db = SettingsChangedListener.getDatabase();
        if (db != null)
        {
            // A stored note must share updateNote's start or end, because oldNote is used without
            // a null check; if several rows match, the last one read by findNoteByOffsets is
            // taken.
            BookNote oldNote = this.findNoteByOffsets(updateNote.getBookId(),
                    updateNote.getFileId(),
                    updateNote.getbContentId(),
                    updateNote.getbOffset(),
                    updateNote.geteContentId(),
                    updateNote.geteOffset());
            String oldNoteS = oldNote.getNote();
            String newNoteS = baseBookNote.getNote();
            // Text example: base "ab" and old "cd" give "abcd", since the earlier note's text
            // comes first.
            values.put("note", newNoteS + oldNoteS);
            values.put("bcontentID", baseBookNote.getbContentId());
            values.put("boffset", baseBookNote.getbOffset());
            values.put("econtentID", oldNote.geteContentId());
            values.put("eoffset", oldNote.geteOffset());
            // The row is located by oldNote's stored key rather than updateNote's, so it is found
            // even when updateNote matched only on its start or its end.
            result = db.update("bookNote", values, "bookId = ? and fileId = ? and "
                    + "bcontentID = ? and boffset = ? and "
                    + "econtentID = ? and eoffset = ?", new String[]
                        {
                            oldNote.getBookId(), String.valueOf(oldNote.getFileId()),
                            String.valueOf(oldNote.getbContentId()),
                            String.valueOf(oldNote.getbOffset()),
                            String.valueOf(oldNote.geteContentId()),
                            String.valueOf(oldNote.geteOffset())
                        });

            Log.d("update result=", " " + result);

        }
        return result != 0;
    }

    /**
     * Mirror of mergeNoteWithPrevious for a stored note that comes before the given one: the row
     * keeps the stored start, takes baseBookNote's end, and appends baseBookNote's text after the
     * stored text.
     */
    public boolean mergeNoteWithNext(BookNote baseBookNote,
                                     BookNote updateNote)
    {
        long result = 0;
        ContentValues values = new ContentValues();
        values.put("bookID", baseBookNote.getBookId());
        values.put("fileID", baseBookNote.getFileId());
        values.put("type", baseBookNote.getType());
        values.put("color", baseBookNote.getColor());
        values.put("time", System.currentTimeMillis());
        values.put("date", System.currentTimeMillis());
        SQLiteDatabase db = SettingsChangedListener.getDatabase();
        if (db != null)
        {
            BookNote oldNote = this.findNoteByOffsets(updateNote.getBookId(),
                    updateNote.getFileId(),
                    updateNote.getbContentId(),
                    updateNote.getbOffset(),
                    updateNote.geteContentId(),
                    updateNote.geteOffset());
            String oldNoteS = oldNote.getNote();
            String newNoteS = baseBookNote.getNote();
            // Text example: old "ab" and base "cd" give "abcd".
            values.put("note", oldNoteS + newNoteS);
            values.put("bcontentID", oldNote.getbContentId());
            values.put("boffset", oldNote.getbOffset());
            values.put("econtentID", baseBookNote.geteContentId());
            values.put("eoffset", baseBookNote.geteOffset());
            // The begin and end columns are replaced in the same update, so the row's key changes
            // and later lookups must use the merged range.
            result = db.update("bookNote", values, "bookId = ? and fileId = ? and "
                    + "bcontentID = ? and boffset = ? and "
                    + "econtentID = ? and eoffset = ?", new String[]
                        {
                            oldNote.getBookId(), String.valueOf(oldNote.getFileId()),
                            String.valueOf(oldNote.getbContentId()),
                            String.valueOf(oldNote.getbOffset()),
                            String.valueOf(oldNote.geteContentId()),
                            String.valueOf(oldNote.geteOffset())
                        });

            Log.d("update result=", " " + result);

        }
        return result != 0;
    }

    /**
     * Deletes a note by the words at its two ends, trying the exact range first, then the start
     * alone, then the end alone, and stopping at the first stage that deletes a row.
     */
    public int deleteNoteByWords(String bookID, int fileID, WordInfo beginWord, WordInfo endWord)
    {
        SQLiteDatabase db = SettingsChangedListener.getDatabase();
        int bookNoteNum = 0;
        if (db != null)
        {
            bookNoteNum = db
                    .delete("bookNote", "bookId = ? and fileId = ? and "
                            + "bcontentID = ? and "
                            + "econtentID = ? and "
                            + "boffset = ? and eoffset"
                            + " = ?", new String[]
                        {
                            bookID, String.valueOf(fileID),
                            String.valueOf(beginWord.contentID),
                            String.valueOf(endWord.contentID),
                            String.valueOf(beginWord.offset), String.valueOf(endWord.offset)
                        });

            // Start-only match, used when no stored note has exactly this range.
            if (bookNoteNum <= 0)
            {
                bookNoteNum = db.delete("bookNote",
                        "bookId = ? and fileId = ? and "
                                + "bcontentID = ?  and "
                                + "boffset = ? ", new String[]
                                {
                                        bookID,
                                        String.valueOf(fileID),
                                        String.valueOf(beginWord.contentID),
                                        String.valueOf(beginWord.offset)

                                });
                // End-only match, used when no stored note starts at beginWord either.
                if (bookNoteNum <= 0)
                {
                    bookNoteNum = db.delete("bookNote",
                            "bookId = ? and fileId = ? and "
                                    + "econtentID = ?  and "
                                    + "eoffset = ? ", new String[]
                                    {
                                            bookID,
                                            String.valueOf(fileID),
                                            String.valueOf(endWord.contentID),
                                            String.valueOf(endWord.offset)

                                    });
                }
            }
        }
        return bookNoteNum;
    }

    /**
     * Finds a note that begins at bWordInfo or ends at eWordInfo; it need not match both.
     */
    public BookNote findNoteByWords(String bookID, int fileID, WordInfo bWordInfo,
            WordInfo eWordInfo)
    {
        // The OR lets a selection that shares just one end point with a stored note still find it.
        String rlastq = " where bookId = ? and fileId = ?"
                + " and ((bcontentID = ? and boffset = ?)"
                + " or ( econtentID = ? and eoffset = ?))";
        String sql = "select * from bookNote" + rlastq;
        SQLiteDatabase db = SettingsChangedListener.getDatabase();
        BookNote baseBookNote = null;
        if (db != null)
        {
            Cursor c = db.rawQuery(sql, new String[]
                {
                    String.valueOf(bookID), String.valueOf(fileID),
                    String.valueOf(bWordInfo.contentID),
                    String.valueOf(bWordInfo.offset),
                    String.valueOf(eWordInfo.contentID),
                    String.valueOf(eWordInfo.offset)
                });
            if (c != null && c.getCount() > 0)
            {

                // Each row overwrites the previous result, so when several notes match, the one
                // returned is the last row the cursor yields.
                while (c.moveToNext())
                {

                    baseBookNote = new BookNote();

                    String noteBookID = c.getString(c
                            .getColumnIndex("bookID"));
                    int nbFileID = c.getInt(c
                            .getColumnIndex("fileID"));
                    int bContentID = c.getInt(c
                            .getColumnIndex("bcontentID"));
                    int eContentID = c.getInt(c
                            .getColumnIndex("econtentID"));
                    int bOffset = c.getInt(c
                            .getColumnIndex("boffset"));
                    int eOffset = c.getInt(c
                            .getColumnIndex("eoffset"));
                    int noteType = c.getInt(c
                            .getColumnIndex("type"));
                    String backgroundColor = c.getString(c
                            .getColumnIndex("note"));
                    int color = c.getInt(c
                            .getColumnIndex("color"));
                    long date = c.getLong(c.getColumnIndex("date"));
                    long time = c.getLong(c.getColumnIndex("time"));

                    baseBookNote.setBookId(noteBookID);
                    baseBookNote.setFileId(nbFileID);
                    baseBookNote.setbContentId(bContentID);
                    baseBookNote.seteContentId(eContentID);
                    baseBookNote.setbOffset(bOffset);
                    baseBookNote.seteOffset(eOffset);
                    baseBookNote.setDate(date);
                    baseBookNote.setTime(time);
                    baseBookNote.setNote(backgroundColor);
                    baseBookNote.setColor(color);
                    baseBookNote.setType(noteType);
                }
                c.close();
            }
        }
        // Returns null when there is no database or no row matches.
        return baseBookNote;
    }

    /**
     * Same start-or-end lookup as findNoteByWords, with positions given as numbers; the long
     * arguments are bound as decimal strings and compared with the stored integer columns.
     */
    public BookNote findNoteByOffsets(String bookID,
                                      int fileID,
                                      long bContentID,
                                      long bOffset,
                                      long eContentID,
                                      long eOffset)
    {
        String rlastq = " where bookId = ? and fileId = ?"
                + " and ((bcontentID = ? and boffset = ?)"
                + " or ( econtentID = ? and eoffset = ?))";
        String sql = "select * from bookNote" + rlastq;
        SQLiteDatabase db = SettingsChangedListener.getDatabase();
        BookNote baseBookNote = null;
        if (db != null)
        {
            Cursor c = db.rawQuery(sql, new String[]
                {
                    String.valueOf(bookID), String.valueOf(fileID),
                    String.valueOf(bContentID), String.valueOf(bOffset),
                    String.valueOf(eContentID), String.valueOf(eOffset)
                });
            if (c != null && c.getCount() > 0)
            {

                while (c.moveToNext())
                {

                    baseBookNote = new BookNote();

                    String noteBookID = c.getString(c
                            .getColumnIndex("bookID"));
                    int nbFileID = c.getInt(c
                            .getColumnIndex("fileID"));
                    int bContentID1 = c.getInt(c
                            .getColumnIndex("bcontentID"));
                    int eContentID1 = c.getInt(c
                            .getColumnIndex("econtentID"));
                    int bOffset1 = c.getInt(c
                            .getColumnIndex("boffset"));
                    int eOffset1 = c.getInt(c
                            .getColumnIndex("eoffset"));
                    int noteType = c.getInt(c
                            .getColumnIndex("type"));
                    String backgroundColor = c.getString(c
                            .getColumnIndex("note"));
                    int color = c.getInt(c
                            .getColumnIndex("color"));
                    long date = c.getLong(c.getColumnIndex("date"));
                    long time = c.getLong(c.getColumnIndex("time"));

                    baseBookNote.setBookId(noteBookID);
                    baseBookNote.setFileId(nbFileID);
                    baseBookNote.setbContentId(bContentID1);
                    baseBookNote.seteContentId(eContentID1);
                    baseBookNote.setbOffset(bOffset1);
                    baseBookNote.seteOffset(eOffset1);
                    baseBookNote.setDate(date);
                    baseBookNote.setTime(time);
                    baseBookNote.setNote(backgroundColor);
                    baseBookNote.setColor(color);
                    baseBookNote.setType(noteType);
                }
                c.close();
            }
        }
        return baseBookNote;
    }

    /**
     * Removes every note of the file whose end is at endWord's content ID and offset, whatever its
     * start; returns how many were removed.
     */
    public int deleteNoteByEnd(String bookID, int fileID, WordInfo endWord)
    {
        SQLiteDatabase db = SettingsChangedListener.getDatabase();
        int bookNoteNum = 0;
        if (db != null)
        {
            bookNoteNum = db
                    .delete("bookNote", "bookId = ? and fileId = ? "
                            + " and "
                            + "econtentID = ?  and "
                            + "eoffset = ?", new String[]
                        {
                            bookID, String.valueOf(fileID),
                            String.valueOf(endWord.contentID),
                            String.valueOf(endWord.offset)
                        });
        }
        return bookNoteNum;
    }

    /**
     * Removes all notes of a book across its files; returns -1 when there is no database, unlike
     * the other deletes, which return 0 in that case.
     */
    public int deleteNotesByBook(String bookID)
    {
        SQLiteDatabase db = SettingsChangedListener.getDatabase();
        int bookNoteNum = -1;
        if (db != null)
        {
            bookNoteNum = db
                    .delete("bookNote", "bookId = ?", new String[]
                        {
                            bookID
                        });
        }
        return bookNoteNum;
    }
}
