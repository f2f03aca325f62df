package com.elnoren.mobile.note.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnoren.mobile.note.Note;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteDaoTest {

    @Test
    public void savedNoteIsReadBackAndReplacedByCid() {
        NoteDao dao = NoteDao.getInstance(RuntimeEnvironment.getApplication());
        Note note = new Note();
        note.setCid("n1");
        note.setTitle("first");
        note.setContent("hello");
        dao.saveNote(note);
        note.setTitle("second");
        dao.saveNote(note);
        Note read = dao.getNote("n1");
        assertEquals("second", read.getTitle());
        assertEquals("hello", read.getContent());
        assertEquals(1, dao.getNotesByCids(Arrays.asList("n1", "n2")).size());
        assertNull(dao.getNote("n2"));
    }
}
