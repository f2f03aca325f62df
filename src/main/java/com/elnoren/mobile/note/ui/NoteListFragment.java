/*
 * Lists the child notebooks of one notebook, followed by its notes, in a single ListView that is
 * loaded once from the notebook and note DAOs in onActivityCreated. A list position below
 * noteBooks.size() is a notebook, and the rest index into notes offset by that size; the adapter,
 * click handling, preselection and result collection all rely on this split. In browse mode a tap
 * opens a child notebook or the note viewer, and a button starts creating a notebook under the
 * current one. In choice mode the selection lives only in the ListView's checked state, and the OK
 * button turns it back into two lists for the caller.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.widget.NoteItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The notebooks and notes inside one notebook ("noteBook" or "noteBookCid"; the root when neither
 * is given). Tapping a notebook opens its own list, tapping a note shows it. With "choiceModel"
 * the rows are checked instead (at most "limitCount", 0 = no limit; "listSelectedNote" and
 * "listSelectedNoteBook" are checked at start) and the OK button returns RESULT_OK with the same
 * two lists.
 */
public class NoteListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Rows at the top of the list, placed before any note.
     */
    private final List<NoteBook> noteBooks = new ArrayList<>();
    /**
     * Rows after the notebooks: note i sits at position noteBooks.size() + i.
     */
    private final List<Note> notes = new ArrayList<>();
    private ListView listView;
    /**
     * Read from the "choiceModel" argument in onCreateView, which runs before onActivityCreated
     * sets up the list.
     */
    private boolean choiceMode;
    /**
     * Maximum number of checked rows. A value of 0 or below means no limit, because onItemClick
     * only enforces it when it is greater than 0.
     */
    private int limitCount;
    /**
     * Null when the root is shown; its cid is the parent id passed to the DAOs.
     */
    private NoteBook noteBook;

    public static NoteListFragment newInstance(Bundle args) {
        NoteListFragment fragment = new NoteListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes the notebook object itself as the "noteBook" extra.
     */
    public static void open(Context context, NoteBook noteBook) {
        Intent intent = new Intent(context, NoteListFragment.class);
        intent.putExtra("noteBook", noteBook);
        ActivityLauncher.start(context, intent);
    }

    /**
     * Passes only the cid; onActivityCreated then looks the notebook up through NoteBookDao.
     */
    public static void open(Context context, String noteBookCid) {
        Intent intent = new Intent(context, NoteListFragment.class);
        intent.putExtra("noteBookCid", noteBookCid);
        ActivityLauncher.start(context, intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(context);
        // A height of 0 with weight 1 lets the list take all the space the button below it leaves.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Missing arguments behave like an empty bundle, which means browse mode at the root.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        choiceMode = args.getBoolean("choiceModel", false);
        if (choiceMode) {
            Button okButton = new Button(context);
            okButton.setText(R.string.note_list_ok);
            okButton.setOnClickListener(this);
            root.addView(okButton);
        } else {
            // A new notebook inside the one shown (NoteEditFragment).
            Button newButton = new Button(context);
            newButton.setText(R.string.menu_group_list_new_folder);
            newButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NoteEditFragment.class);
                    // At the root noteBook is null, so this extra is null there.
                    intent.putExtra("pNoteBook", noteBook);
                    ActivityLauncher.start(getActivity(), intent);
                }
            });
            root.addView(newButton);
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        limitCount = args.getInt("limitCount", 0);
        noteBook = args.getParcelable("noteBook");
        // A parcelable notebook takes precedence; the cid is only looked up when no notebook was
        // passed.
        if (noteBook == null && args.getString("noteBookCid") != null) {
            noteBook = NoteBookDao.getInstance(getActivity()).getNoteBook(args.getString("noteBookCid"));
        }
        // A null cid asks the DAOs for the root level.
        String cid = noteBook == null ? null : noteBook.getCid();
        if (noteBook != null) {
            getActivity().setTitle(noteBook.getName());
        }
        // Notebooks are added before notes, which fixes the position split that every other method
        // uses.
        noteBooks.addAll(NoteBookDao.getInstance(getActivity()).queryChildren(cid));
        notes.addAll(NoteDao.getInstance(getActivity()).getNotesOfNoteBook(cid));

        listView.setAdapter(new NoteListAdapter());
        if (choiceMode) {
            // With multiple choice the ListView keeps a checked flag for each position and toggles
            // it on a tap before onItemClick is called.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            List<NoteBook> selectedBooks = args.getParcelableArrayList("listSelectedNoteBook");
            List<Note> selectedNotes = args.getParcelableArrayList("listSelectedNote");
            // Notebooks are matched with List.contains, so preselection depends on
            // NoteBook.equals; the checked position is the notebook's index.
            for (int i = 0; i < noteBooks.size(); i++) {
                listView.setItemChecked(i, selectedBooks != null && selectedBooks.contains(noteBooks.get(i)));
            }
            for (int i = 0; i < notes.size(); i++) {
                // Notes are offset by the notebook count; for example, with 3 notebooks note 0 is
                // position 3.
                listView.setItemChecked(noteBooks.size() + i, selectedNotes != null && selectedNotes.contains(notes.get(i)));
            }
        }
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (choiceMode) {
            // The tap has already toggled the row, so a count above the limit means this tap
            // checked one row too many, and it is unchecked again. For example, with limit 2 and
            // two rows checked, a third tap makes 3 > 2 and is reverted. Unchecking a row never
            // goes over the limit.
            if (limitCount > 0 && listView.getCheckedItemCount() > limitCount) {
                listView.setItemChecked(position, false);
            }
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            return;
        }
        // In browse mode a notebook opens its own list screen, and a note opens ShowNoteActivity
        // with its cid and its notebook's cid.
        if (position < noteBooks.size()) {
            open(getActivity(), noteBooks.get(position));
        } else {
            Note note = notes.get(position - noteBooks.size());
            Intent intent = new Intent(getActivity(), ShowNoteActivity.class);
            intent.putExtra("noteId", note.getCid());
            intent.putExtra("notebookCid", note.getNotebookCid());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        ArrayList<NoteBook> selectedBooks = new ArrayList<>();
        ArrayList<Note> selectedNotes = new ArrayList<>();
        // Visits every position once and splits the checked ones back into notebooks and notes,
        // using the same offset that built the list.
        for (int i = 0; i < noteBooks.size() + notes.size(); i++) {
            if (!listView.isItemChecked(i)) {
                continue;
            }
            if (i < noteBooks.size()) {
                selectedBooks.add(noteBooks.get(i));
            } else {
                selectedNotes.add(notes.get(i - noteBooks.size()));
            }
        }
        Intent data = new Intent();
        // Both keys are always set, with empty lists when nothing is checked.
        data.putParcelableArrayListExtra("listSelectedNote", selectedNotes);
        data.putParcelableArrayListExtra("listSelectedNoteBook", selectedBooks);
        // The result is set on the hosting activity, which is then finished.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /** Notebooks as name rows (checked ones ticked in choice mode), then notes as NoteItemViews. */
    private class NoteListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Notebooks first, then notes.
            return noteBooks.size() + notes.size();
        }

        @Override
        public Object getItem(int position) {
            return position < noteBooks.size() ? noteBooks.get(position) : notes.get(position - noteBooks.size());
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep recycling from handing a notebook TextView to a note row or the
            // reverse, which the casts in getView rely on.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < noteBooks.size() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < noteBooks.size()) {
                // In choice mode notebook rows use the framework's multiple-choice row, whose
                // check mark follows the ListView's checked state; otherwise they use a plain text
                // row.
                TextView view = (TextView) (convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(choiceMode
                        ? android.R.layout.simple_list_item_multiple_choice
                        : android.R.layout.simple_list_item_1, parent, false));
                view.setText(noteBooks.get(position).getName());
                return view;
            }
            NoteItemView view = convertView != null ? (NoteItemView) convertView : new NoteItemView(parent.getContext());
            view.setChoiceModel(choiceMode);
            view.setNote(notes.get(position - noteBooks.size()));
            // Note rows carry their own checkbox, which is set here from the list's checked state
            // for this position.
            view.checkBox.setChecked(listView.isItemChecked(position));
            return view;
        }
    }
}
