/*
 * Lets the user pick a note folder and hands it back to the caller. onCreate reads the current
 * folder cid and an optional parent folder from the intent. It then builds the list and its
 * adapter, and loadFolders fills the list the adapter shares with a header row followed by the
 * parent's children. Tapping any row, header included, returns that NoteBook under "selNoteBook"
 * with RESULT_OK. The title-bar back button and the back key both return RESULT_CANCELED.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.CoreActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteBookHelper;
import com.elnoren.mobile.note.dao.NoteBookDao;

import java.util.ArrayList;
import java.util.List;

public class SelectFolderActivity extends CoreActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final int REQUEST_CODE_CREATE_FOLDER = 101;
    private static final int REQUEST_CODE_SELECT_FOLDER = 259;

    private ListView listView;
    private SelectFolderAdapter adapter;
    /**
     * The adapter is built on this exact list instance in initViews, so loadFolders clears and
     * refills it in place; assigning a new list here would leave the adapter drawing the old one.
     */
    private List<NoteBook> noteBooks;
    private String curNoteBookCid;
    private NoteBookDao noteBookManager;
    private NoteBook parentNoteBook; // 父节点
    private Context context;
    private NoteBookHelper noteBookHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_select_folder);
        noteBookHelper = new NoteBookHelper(context);
        noteBookManager = NoteBookDao.getInstance(this);
        noteBooks = new ArrayList<>();
        curNoteBookCid = getIntent().getStringExtra("curNoteBookCid");
        // A null parent means the screen browses the top level.
        parentNoteBook = getIntent().getParcelableExtra("pNoteBook");
        // initViews must come before setCurNoteBookCid, because the adapter is only created inside
        // initViews.
        initViews();
        adapter.setCurNoteBookCid(curNoteBookCid);
        loadFolders();
    }

    private void initViews() {
        listView = findViewById(R.id.listView);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.tab_note));
        listView.setOnItemClickListener(this);
        adapter = new SelectFolderAdapter(this, noteBooks);
        listView.setAdapter(adapter);
    }

    private void loadFolders() {
        noteBooks.clear();
        // Stays null at the top level, so queryChildren is asked for children of a null parent
        // cid.
        String pCid = null;
        if (parentNoteBook != null) {
            pCid = parentNoteBook.getCid();
        }
        List<NoteBook> books = noteBookManager.queryChildren(pCid);
        noteBookHelper.setNoteBooks(noteBooks);

        // At the top level the header is a synthetic root row with an empty cid, opened state -1
        // and no icon. Choosing it returns that empty-cid book.
        if (parentNoteBook == null) {
            NoteBook defaultBook = new NoteBook();
            defaultBook.setCid("");
            defaultBook.setName(getString(R.string.comment_root_folder));
            defaultBook.setOpenedState(-1);
            defaultBook.setShowIcon(false);
            // Inserted at index 0 of the just-cleared list, so the header always precedes the
            // children added below.
            noteBooks.add(0, defaultBook);
        }


        // Inside a folder the header is a fresh copy of the parent's cid and name with the icon
        // hidden, so picking it selects the folder being browsed.
        if (parentNoteBook != null) {
            NoteBook myNoteBook = new NoteBook();
            myNoteBook.setCid(parentNoteBook.getCid());
            myNoteBook.setName(parentNoteBook.getName());
            myNoteBook.setShowIcon(false);
            noteBooks.add(0, myNoteBook);
        }

        // Children keep the order queryChildren returned them in, after the header.
        noteBooks.addAll(books);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity, so the caller
        // sees RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }


    /**
     * Null and empty count as the same cid. For example, (null, "") gives true, ("a", "a") gives
     * true and ("a", "b") gives false.
     */
    private boolean isSameCid(String fromCid, String toCid) {
        if (TextUtils.isEmpty(fromCid) && TextUtils.isEmpty(toCid)) {
            return true;
        }

        if (TextUtils.equals(fromCid, toCid)) {
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes through the adapter, so position 0 is the header row built in
        // loadFolders.
        NoteBook noteBook = (NoteBook) parent.getItemAtPosition(position);
        Intent data = new Intent();
        data.putExtra("selNoteBook", noteBook);
        setResult(RESULT_OK, data);
        finish();
    }
}
