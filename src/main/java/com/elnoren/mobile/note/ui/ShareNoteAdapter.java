package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteItemListener;

import java.util.List;

/**
 * Rows of the shared-note list: creator, time, title, text, notebook and the praise, reply,
 * forward and more buttons, which report to the NoteItemListener.
 */
public class ShareNoteAdapter extends BaseAdapter {
    private final Activity activity;
    private List<Parcelable> items;
    private NoteItemListener itemListener;

    public ShareNoteAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<Parcelable> items) {
        this.items = items;
    }

    public void setItemListener(NoteItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_share_note, parent, false);
        }
        final NoteInfo note = (NoteInfo) getItem(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(note.getCreaterName());
        ((TextView) convertView.findViewById(R.id.tvTime)).setText(
                DateFormat.format("yyyy-MM-dd HH:mm", note.getUpdateTime()));
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(note.getTitle());
        ContentItems contentItems = new ContentItems(activity);
        contentItems.setContentText(note.getContent());
        ((TextView) convertView.findViewById(R.id.tvContent)).setText(contentItems.getTxtContentText().trim());
        TextView noteBookView = (TextView) convertView.findViewById(R.id.tvNoteBook);
        noteBookView.setText(note.getNotebookName());
        TextView praiseView = (TextView) convertView.findViewById(R.id.tvPraise);
        praiseView.setText((note.getIsPraise() == 1 ? "已赞 " : "赞 ") + note.getPraise_count());
        TextView replyView = (TextView) convertView.findViewById(R.id.tvReply);
        replyView.setText("评论 " + note.getReply_count());
        final View moreView = convertView.findViewById(R.id.tvMore);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener == null) {
                    return;
                }
                int id = v.getId();
                if (id == R.id.tvPraise) {
                    itemListener.onPraiseClick(note);
                } else if (id == R.id.tvReply) {
                    itemListener.onCommentsClick(note);
                } else if (id == R.id.tvForward) {
                    itemListener.onForwardClick(note);
                } else if (id == R.id.tvNoteBook) {
                    itemListener.onNotebookClick(note);
                } else if (id == R.id.tvMore) {
                    itemListener.onMoreClick(note, moreView);
                }
            }
        };
        praiseView.setOnClickListener(clickListener);
        replyView.setOnClickListener(clickListener);
        noteBookView.setOnClickListener(clickListener);
        moreView.setOnClickListener(clickListener);
        convertView.findViewById(R.id.tvForward).setOnClickListener(clickListener);
        return convertView;
    }
}
