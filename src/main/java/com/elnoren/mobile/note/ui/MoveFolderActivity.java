package com.elnoren.mobile.note.ui;

import android.view.View;
import android.widget.AdapterView;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.event.NoteMovedEvent;
import com.elnoren.mobile.note.sync.NoteSearcher;

import org.greenrobot.eventbus.EventBus;

/**
 * Moves the note given as "selNote" (a NoteInfo) to the folder the user picks: the local note
 * takes the new notebook cid and is committed as the editor's folder change is, and a
 * NoteMovedEvent tells the lists.
 */
public class MoveFolderActivity extends SelectFolderActivity {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NoteBook noteBook = (NoteBook) parent.getItemAtPosition(position);
        NoteInfo info = getIntent().getParcelableExtra("selNote");
        if (info != null && noteBook != null) {
            NoteDao noteDao = NoteDao.getInstance(this);
            Note note = noteDao.getNote(info.getCid());
            // A note not yet in the local store is saved from the passed NoteInfo itself.
            if (note == null) {
                note = info;
            }
            note.setNotebookCid(noteBook.getCid());
            // Edit status 1 marks the move for commit, as the editor's folder change does.
            note.setEditStatus(1);
            // The commit and the event happen only when the save succeeded.
            if (noteDao.saveNote(note)) {
                NoteSearcher.getInstance(this).commitNote(note.getCid(), null);
                EventBus.getDefault().post(new NoteMovedEvent(note));
            }
        }
        // The base handling runs after the move, whether or not it succeeded.
        super.onItemClick(parent, view, position, id);
    }
}
