/*
 * Shows a special resource-folder attachment as a folder name with an optional icon and remove
 * button. bindData accepts only type 37 attachments that carry special-resource-file data. It
 * parses that data's JSON content into a NoteBook and renders the name through KeywordHighlighter.
 * Card taps go straight to the inherited clickListener, and the remove button follows removeMode.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.pref.KeywordHighlighter;
import com.elnoren.mobile.resource.AttBuildSubjectFolder;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderAttachmentView extends AttachmentView {
    private ImageView iconView;
    protected TextView nameView;

    private ImageView removeButton;

    public View getRlcontainer() {
        return rlContainer;
    }

    private View rlContainer;
    private Context context;

    public FolderAttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public FolderAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.attachment_view_folder, this, true);
        this.context = context;

        iconView = (ImageView) findViewById(R.id.ivIcon);
        rlContainer = findViewById(R.id.rlcontainer);
        nameView = (TextView) findViewById(R.id.tvName);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
    }

    /**
     * A mismatched or empty attachment makes this method return without unbinding, so the views
     * keep whatever an earlier bind put in them.
     */
    @Override
    public void bindData() {
        // 37: special resource folder attachment
        if (attachment == null || attachment.getAttachmentType() != 37) {
            return;
        }
        if (attachment.getAtt_createSpecialResFile() == null) {
            return;
        }
        setResourceFolderData(attachment.getAtt_createSpecialResFile());
        updateRemoveButton();
    }

    /**
     * Mode 1 shows the button and routes its taps to removeAttachment. Any other value hides it
     * and clears the listener, so an earlier handler cannot fire.
     */
    private void updateRemoveButton() {
        if (removeMode == 1) {
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeAttachment();
                }
            });
        } else {
            removeButton.setVisibility(View.GONE);
            removeButton.setOnClickListener(null);
        }
    }

    /**
     * The name is always set, even when the icon is hidden. The icon appears, with the
     * public-folder drawable, only when isShowIcon is true.
     */
    private void setResourceNoteBook(NoteBook noteBook) {
        KeywordHighlighter.setText(nameView, noteBook.getName());
        if (!noteBook.isShowIcon()) {
            iconView.setVisibility(GONE);
            return;
        }
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(R.drawable.icon_att_public_folder);
    }

    /**
     * The NoteBook is built from the attachment's JSON content: folderName becomes the name,
     * shareType the opened state and cfid the id. The opened state starts at -1 and stays -1 if
     * parsing fails before shareType is read. A missing key gives optString's empty string or
     * optInt's 0 instead of an error.
     */
    private void setResourceFolderData(AttBuildSubjectFolder att) {
        NoteBook noteBook = new NoteBook();
        noteBook.setOpenedState(-1);
        try {
            JSONObject json = new JSONObject(att.getContent());
            noteBook.setName(json.optString("folderName"));
            noteBook.setOpenedState(json.optInt("shareType"));
            String fid = json.optString("cfid");
            noteBook.setCid(fid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResourceNoteBook(noteBook);
        // Card taps go to clickListener rather than to the inherited listener, passing the
        // attachment that is current at tap time.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onAttachmentClick(attachment);
                }
            }
        });
    }
}
