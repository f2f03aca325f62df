/*
 * Inflates a note row from a layout and registers itself as the click handler for the praise,
 * reply, forward, notebook and more buttons. When a ContentItemListener is set, it also handles
 * taps on the row itself. setNoteInfo fills the texts and stores the note that every button
 * reports, so before it runs the buttons report a null note. onClick tells a row tap from a button
 * tap by comparing the view with this, and dispatches button taps by id.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteItemListener;

/**
 * A shared note row: creator, time, title, text, notebook (hidden inside a notebook's list) and
 * the praise, reply, forward and more buttons, which report to the NoteItemListener; a tap on the
 * row reports to the ContentItemListener.
 */
public class ShareNoteItemView extends LinearLayout implements View.OnClickListener {
    private NoteInfo note;
    /**
     * Read only in setNoteInfo, so setFromNoteBook must be called before it to affect the notebook
     * label.
     */
    private boolean fromNoteBook;
    private ContentItemListener contentItemListener;
    private NoteItemListener noteItemListener;

    public ShareNoteItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.item_share_note, this);
        findViewById(R.id.tvPraise).setOnClickListener(this);
        findViewById(R.id.tvReply).setOnClickListener(this);
        findViewById(R.id.tvForward).setOnClickListener(this);
        findViewById(R.id.tvNoteBook).setOnClickListener(this);
        findViewById(R.id.tvMore).setOnClickListener(this);
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    /** Without one, a tap on the row goes to the list's item click. */
    public void setContentItemListener(ContentItemListener contentItemListener) {
        this.contentItemListener = contentItemListener;
        // Clearing the listener also makes the row non-clickable, so the tap falls through to the
        // list's item click instead of being consumed here.
        setOnClickListener(contentItemListener == null ? null : this);
        setClickable(contentItemListener != null);
    }

    public void setNoteItemListener(NoteItemListener noteItemListener) {
        this.noteItemListener = noteItemListener;
    }

    public void setNoteInfo(NoteInfo note) {
        this.note = note;
        ((TextView) findViewById(R.id.tvName)).setText(note.getCreaterName());
        ((TextView) findViewById(R.id.tvTime)).setText(DateFormat.format("yyyy-MM-dd HH:mm", note.getUpdateTime()));
        ((TextView) findViewById(R.id.tvTitle)).setText(note.getTitle());
        // Takes the text part of the note content through ContentItems; the result is trimmed of
        // surrounding whitespace for display.
        ContentItems contentItems = new ContentItems(getContext());
        contentItems.setContentText(note.getContent());
        ((TextView) findViewById(R.id.tvContent)).setText(contentItems.getTxtContentText().trim());
        TextView noteBookView = (TextView) findViewById(R.id.tvNoteBook);
        noteBookView.setText(note.getNotebookName());
        noteBookView.setVisibility(fromNoteBook ? GONE : VISIBLE);
        ((TextView) findViewById(R.id.tvPraise)).setText((note.getIsPraise() == 1 ? "已赞 " : "赞 ") + note.getPraise_count());
        ((TextView) findViewById(R.id.tvReply)).setText("评论 " + note.getReply_count());
    }

    @Override
    public void onClick(View v) {
        // A tap on the row goes only to the ContentItemListener, never to the NoteItemListener.
        if (v == this) {
            if (contentItemListener != null) {
                contentItemListener.onItemClick();
            }
            return;
        }
        // Without a NoteItemListener, every button tap is ignored.
        if (noteItemListener == null) {
            return;
        }
        // Only the five registered button ids reach this point. Only the more button also passes
        // its view along.
        int id = v.getId();
        if (id == R.id.tvPraise) {
            noteItemListener.onPraiseClick(note);
        } else if (id == R.id.tvReply) {
            noteItemListener.onCommentsClick(note);
        } else if (id == R.id.tvForward) {
            noteItemListener.onForwardClick(note);
        } else if (id == R.id.tvNoteBook) {
            noteItemListener.onNotebookClick(note);
        } else if (id == R.id.tvMore) {
            noteItemListener.onMoreClick(note, v);
        }
    }
}
