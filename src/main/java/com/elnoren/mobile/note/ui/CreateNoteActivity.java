package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.folder.NoteMoveHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteDao;

import java.util.ArrayList;

/**
 * The note editor screen: hosts CreateNoteFragmentNew with the intent's extras as its arguments
 * and hands its result back to the caller.
 */
public class CreateNoteActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Put into the intent before super.onCreate runs, so the container sees it with the other
        // extras.
        getIntent().putExtra(EXTRA_FRAGMENT, "com.elnoren.mobile.note.ui.CreateNoteFragmentNew");
        super.onCreate(savedInstanceState);
    }

    /**
     * The editor starts some pickers from this activity (the album, the video picker, and the
     * folder picker of NoteMoveHelper), so their results come here and the container hands them on
     * to the editor fragment. The folder picker answers one "selNoteBook"; the editor reads the list
     * "selectedNotebooks".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the folder picker's single "selNoteBook" is wrapped into a one-item list. Other
        // results pass on unchanged.
        if (requestCode == NoteMoveHelper.REQUEST_SELECT_NOTEBOOK && data != null && data.hasExtra("selNoteBook")) {
            ArrayList<NoteBook> picked = new ArrayList<>();
            picked.add(data.<NoteBook>getParcelableExtra("selNoteBook"));
            data.putParcelableArrayListExtra("selectedNotebooks", picked);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A note written on a reader's page mark (NoteLauncher.loadNoteBookAndCreate) hands the mark,
     * the book and the saved note's id back to the reader, which stores the mark with its note.
     */
    @Override
    public void finish() {
        Note draft = getIntent().getParcelableExtra("note");
        if (getIntent().hasExtra("pageMark") && draft != null) {
            Note saved = NoteDao.getInstance(this).getNote(draft.getCid());
            // Only a stored note with edit status below 2 is handed back. Otherwise whatever
            // result was set before stays.
            if (saved != null && saved.getEditStatus() < 2) {
                // Copying the intent keeps "pageMark" and the book in the result beside the saved
                // note.
                setResult(RESULT_OK, new Intent(getIntent()).putExtra("note", saved).putExtra("noteId", saved.getCid()));
            }
        }
        super.finish();
    }
}
