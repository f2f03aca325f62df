package com.elnoren.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.reader.CBook;
import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.mark.PageMark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The application hands the reader module its callback at start: a marked passage becomes a draft
 * note in the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderCallbackImplTest {

    @Test
    public void markedTextOpensTheNoteEditorWithADraft() {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        CBook book = new CBook();
        book.setTitle("Moby Dick");
        PageMark mark = new PageMark();
        mark.setContent("Call me Ishmael.");

        CReader.get().getCallback().takeNotes(reader, book, mark, 7);
        ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(CreateNoteActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7, started.requestCode);
        Note draft = started.intent.getParcelableExtra("note");
        assertEquals("#Moby Dick#Call me Ishmael.", draft.getContent());
        assertEquals(draft.getContent(), NoteDao.getInstance(reader).getNote(draft.getCid()).getContent());
    }
}
