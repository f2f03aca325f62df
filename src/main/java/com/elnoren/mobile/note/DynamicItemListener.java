package com.elnoren.mobile.note;

import android.os.Parcelable;
import android.view.View;

import com.elnoren.mobile.group.DynamicDataInfo;

/**
 * Hears the actions on the rows of the dynamic feed (notes and topics): praise, reply, forward,
 * the more menu, the source notebook or group, and clicks on the row itself.
 */
public interface DynamicItemListener {

    /**
     * Takes the note itself; onPraise takes a feed item instead.
     */
    void onPraiseNote(NoteInfo note);

    void onOpenNoteBook(String noteBookCid, String noteBookName);

    void onPraise(DynamicDataInfo item);

    /** The group or notebook the item came from was tapped. */
    void onOpenSource(DynamicDataInfo item);

    void onAddFriend(DynamicDataInfo item);

    void onFollow(DynamicDataInfo item);

    void onDelete(DynamicDataInfo item);

    void onReply(DynamicDataInfo item);

    void onEdit(DynamicDataInfo item);

    void onForward(DynamicDataInfo item);

    void onHide(DynamicDataInfo item);

    /** The drop-down arrow of a row was tapped; view is the arrow. */
    void onMore(DynamicDataInfo item, View view);

    void onSelected(DynamicDataInfo item);

    /** The notebook label of the user's own note was tapped. */
    void onNotebookClick(DynamicDataInfo item);

    /**
     * Gets the row's item as a Parcelable, so the listener checks its type before using it.
     */
    void onItemClick(Parcelable item);

    void onItemLongClick(DynamicDataInfo info, View view);
}
