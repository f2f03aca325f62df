/*
 * Shows one note as plain views in a scroll view and lets its title and texts be edited.
 * onCreateView takes the note from NoteDao by "noteId", else from the "noteInfo" argument; only
 * when both give nothing and an id was given does it load the note from the server, building the
 * views when the load ends. showNote adds one EditText per text item and one ImageView per image
 * item, and saveNote copies the typed text back through those views, so it does nothing before
 * showNote has run. getResultIntent packs the note and its flags for the caller.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.dao.NoteDao;
import com.gartetor.loader.MsgLoader;
import com.gartetor.to.TMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one note ("noteId", read from NoteDao, else loaded from the server; or the "noteInfo"
 * argument) with its title, text and images. The texts can be edited; saveNote() stores a changed
 * note as edited locally (editStatus 1) and commits it to the server.
 */
public class NoteFragment extends BaseFragment {

    /**
     * Loader id of the server load; initLoader hands back the running loader with this id instead
     * of starting a second load.
     */
    private static final int LOADER_NOTE_INFO = 1;

    private Note note;
    private ContentItems contentItems;
    private EditText titleEdit;
    /**
     * Each EditText is tagged with its NoteText, so saveNote can write the typed text back into
     * the item it came from.
     */
    private final List<EditText> textEdits = new ArrayList<>();
    /**
     * Set together with update, only by a saveNote that actually stored a change.
     */
    private boolean dataChanged;
    private boolean deleted;
    private boolean update;
    private boolean strik;

    public static NoteFragment newInstance(Bundle args) {
        NoteFragment fragment = new NoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Missing arguments act as an empty bundle: no id and no NoteInfo, so the note stays null
        // and the not-found text is shown.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String noteId = args.getString("noteId");
        if (noteId != null) {
            note = NoteDao.getInstance(context).getNote(noteId);
        }
        if (note == null) {
            note = args.getParcelable("noteInfo");
        }
        ScrollView scrollView = new ScrollView(context);
        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(root);
        // A stored note or a passed NoteInfo wins; the server is asked only when neither exists
        // and there is an id to ask for.
        if (note == null && noteId != null) {
            // A note not stored here is loaded from the server, as the feed loads a note's info.
            Bundle loaderArgs = new Bundle();
            loaderArgs.putString("url", ApiUrls.getNoteInfoUrl(context, noteId, 1, 200));
            LoaderManager.getInstance(this).initLoader(LOADER_NOTE_INFO, loaderArgs, new LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>>() {
                @Override
                public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
                    return new MsgLoader<DynamicDataInfo>(getActivity(), args, DynamicDataInfo.class, false);
                }

                @Override
                public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> data) {
                    // Only result 1 with a message counts as loaded; otherwise the note stays null
                    // and showNote shows the not-found text.
                    if (data.getResult() == 1 && data.getMsg() != null) {
                        note = data.getMsg().getNote();
                    }
                    // The scroll view was already returned, so the note's views are added into its
                    // root here, after the load.
                    showNote(root);
                }

                @Override
                public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {
                }
            });
            return scrollView;
        }
        showNote(root);
        return scrollView;
    }

    private void showNote(LinearLayout root) {
        Context context = root.getContext();
        // Both the local path and the server path end here when no note was found.
        if (note == null) {
            TextView empty = new TextView(context);
            empty.setText("笔记不存在");
            root.addView(empty);
            return;
        }
        titleEdit = new EditText(context);
        titleEdit.setText(note.getTitle());
        root.addView(titleEdit);
        contentItems = new ContentItems(context);
        // The items come back in display order, text and images mixed, and each becomes one view
        // below in that order.
        contentItems.setContentText(note.getContent());
        for (int i = 0; i < contentItems.size(); i++) {
            Parcelable item = contentItems.get(i);
            if (item instanceof NoteImage) {
                ImageView imageView = new ImageView(context);
                imageView.setAdjustViewBounds(true);
                // Only an image with a local file gets a bitmap; one without a local path stays an
                // empty ImageView.
                String path = ((NoteImage) item).getLocalPath();
                if (!TextUtils.isEmpty(path)) {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(path));
                }
                root.addView(imageView);
            } else {
                EditText textEdit = new EditText(context);
                textEdit.setText(((NoteText) item).getText());
                textEdit.setTag(item);
                textEdits.add(textEdit);
                root.addView(textEdit);
            }
        }
    }

    /**
     * Stores the note when its title or text was changed.
     */
    public void saveNote() {
        // contentItems is null until showNote has built the views (still loading, or no note), so
        // there is nothing to read.
        if (note == null || contentItems == null) {
            return;
        }
        for (EditText textEdit : textEdits) {
            ((NoteText) textEdit.getTag()).setText(textEdit.getText().toString());
        }
        String title = titleEdit.getText().toString();
        String content = contentItems.getContentText();
        // Example: the user opens the note and changes nothing; title and rebuilt content equal
        // the stored ones, so nothing is written and both flags stay false.
        if (TextUtils.equals(title, note.getTitle()) && TextUtils.equals(content, note.getContent())) {
            return;
        }
        note.setTitle(title);
        note.setContent(content);
        note.setUpdateTime(System.currentTimeMillis());
        // Edit status 1 marks the note as changed locally, the same value the folder move sets
        // before committing.
        note.setEditStatus(1);
        NoteDao.getInstance(getActivity()).saveNote(note);
        // The edit goes upstream at once, as the editor's save does.
        com.elnoren.mobile.note.sync.NoteSearcher.getInstance(getActivity()).commitNote(note.getCid(), null);
        dataChanged = true;
        update = true;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    /**
     * The changed note ("note") and its feed form ("args": noteInfo, isUpdate).
     */
    public Intent getResultIntent() {
        // The feed form of the result: the note as NoteInfo plus the three flags under the keys
        // the caller reads.
        Bundle result = new Bundle();
        result.putParcelable("noteInfo", getNoteInfo());
        result.putBoolean("isDeleted", deleted);
        result.putBoolean("isUpdate", update);
        result.putBoolean("isStrik", strik);
        Intent data = new Intent();
        data.putExtra("note", note);
        data.putExtra("args", result);
        return data;
    }

    public NoteInfo getNoteInfo() {
        // A NoteInfo, or null, is returned as it is; a plain Note is converted, giving a new
        // object each call.
        if (note == null || note instanceof NoteInfo) {
            return (NoteInfo) note;
        }
        return NoteInfo.convertFromNote(note);
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isUpdate() {
        return update;
    }

    public boolean isStrik() {
        return strik;
    }
}
