package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.widget.NoteImageView2;
import com.elnoren.mobile.note.widget.NoteListView;
import com.elnoren.mobile.note.widget.NoteTextView;
import com.gartetor.common.ImageItem;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the note editor: the ContentItems as NoteTextView (text) and NoteImageView2 (image)
 * rows. Typing goes back into the NoteText items. It keeps which text row has the focus and
 * where its cursor is, so images are inserted at the cursor and focus can be restored.
 */
public class NoteEditAdapter extends BaseAdapter {

    private final Context context;
    private ContentItems contentItems;
    private NoteListView listView;
    private ContentItemListener itemListener;
    private FocusListener focusListener;
    private boolean editMode;
    private boolean appendMode;
    private boolean titleFocused;
    private boolean binding;
    /**
     * -1: no content row focused. Images then go to the end of the note.
     */
    private int focusPosition = -1;
    /**
     * -1: no cursor known. Focus then goes to the end of the text.
     */
    private int cursorIndex = -1;
    private Note note;

    /**
     * Told when a content row takes the focus from the title.
     */
    public interface FocusListener {
        void clearTitleFocus();
    }

    public NoteEditAdapter(Context context) {
        this.context = context;
    }

    public void setContentItems(ContentItems contentItems) {
        this.contentItems = contentItems;
    }

    public ContentItems getContentItems() {
        return contentItems;
    }

    /** The note whose images the rows show (their upload state is looked up by its cid). */
    public void setNote(Note note) {
        this.note = note;
    }

    public void setListView(NoteListView listView) {
        this.listView = listView;
    }

    public void setItemListener(ContentItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setFocusListener(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Switches the mode and puts the focus on the row at position.
     */
    public void setEditMode(boolean editMode, int position) {
        setEditMode(editMode);
        focusItem(position, true);
    }

    /**
     * With append mode on, inserted images go to the end of the note instead of the cursor.
     */
    public void setAppendMode(boolean appendMode) {
        this.appendMode = appendMode;
    }

    public void setTitleFocused(boolean titleFocused) {
        this.titleFocused = titleFocused;
        if (titleFocused) {
            // The cursor index is kept, so a later focusItem can still reuse it.
            focusPosition = -1;
        }
    }

    public boolean isTitleFocused() {
        return titleFocused;
    }

    /**
     * Focuses the text row at position (an image row focuses the text after it); -1 only clears
     * the content focus. toEnd puts the cursor at the end of the text.
     */
    public void focusItem(int position, boolean toEnd) {
        if (position < 0 || contentItems == null) {
            focusPosition = -1;
            if (listView != null && listView.getFocusedChild() != null) {
                listView.getFocusedChild().clearFocus();
            }
            return;
        }
        // Image rows are skipped forward: with 3 an image and 4 a text, position 3 focuses row 4.
        while (position < contentItems.size() && !(contentItems.get(position) instanceof NoteText)) {
            position++;
        }
        if (position >= contentItems.size()) {
            // With no text row at or after position, focus stays as it was.
            return;
        }
        focusPosition = position;
        titleFocused = false;
        if (focusListener != null) {
            focusListener.clearTitleFocus();
        }
        NoteTextView view = findTextView(position);
        if (view != null) {
            if (toEnd || cursorIndex < 0) {
                view.focusEditText(true);
            } else {
                // The last known cursor is clamped to the text. Index 12 in an 8-character text
                // lands at 8.
                view.focusEditTextAt(Math.min(cursorIndex, view.getText().length()));
            }
        } else if (listView != null) {
            // The row is off screen, so this only scrolls to it and no edit text takes focus.
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
    }

    /**
     * Focuses the text row that had the focus last, or the last text row.
     */
    public void restoreFocus() {
        // With no earlier focus, the last row gets it with the cursor at the end.
        focusItem(focusPosition >= 0 ? focusPosition : getCount() - 1, focusPosition < 0);
    }

    /**
     * Removes the row at position; the texts around a removed image become one text again.
     */
    public void removeItem(int position) {
        contentItems.remove(position);
        contentItems.updateItems();
        // Positions may have shifted, so the saved focus is dropped.
        focusPosition = -1;
        notifyDataSetChanged();
        if (itemListener != null) {
            itemListener.onContentChanged();
        }
    }

    /**
     * Inserts the images at the cursor of the focused text (splitting it), or at the end.
     */
    public void insertImages(NoteImage[] images) {
        int index = contentItems.size();
        if (!appendMode && focusPosition >= 0 && focusPosition < contentItems.size()) {
            // focusPosition only points at text rows. focusItem skips images, and the other
            // setters are text rows' own listeners.
            NoteText text = (NoteText) contentItems.get(focusPosition);
            String value = text.getText() == null ? "" : text.getText();
            // "hello" with the cursor at 2 becomes "he", the images, then "llo". A cursor out of
            // range splits at the end, leaving an empty text after the images.
            int split = cursorIndex < 0 || cursorIndex > value.length() ? value.length() : cursorIndex;
            text.setText(value.substring(0, split));
            contentItems.add(focusPosition + 1, new NoteText(value.substring(split)));
            index = focusPosition + 1;
        }
        for (NoteImage image : images) {
            contentItems.add(index++, image);
        }
        // Append mode lasts for one insert only.
        appendMode = false;
        contentItems.updateItems();
        notifyDataSetChanged();
        if (itemListener != null) {
            itemListener.onContentChanged();
        }
    }

    /**
     * Keeps only the images still in the gallery's list (matched by local path, else by URL),
     * after the gallery deleted some of them.
     */
    public void updateImages(List<ImageItem> images) {
        Set<String> kept = new HashSet<>();
        if (images != null) {
            for (ImageItem image : images) {
                // Items are keyed by local path, or by URL when there is none. The note's images
                // are matched the same way.
                kept.add(TextUtils.isEmpty(image.getImagePath()) ? image.getImgUrl() : image.getImagePath());
            }
        }
        // Going backwards keeps the indices not yet visited valid while rows are removed.
        for (int i = contentItems.size() - 1; i >= 0; i--) {
            Parcelable item = contentItems.get(i);
            if (item instanceof NoteImage) {
                NoteImage image = (NoteImage) item;
                String key = TextUtils.isEmpty(image.getLocalPath()) ? image.getImgUrl() : image.getLocalPath();
                if (!kept.contains(key)) {
                    contentItems.remove(i);
                    focusPosition = -1;
                }
            }
        }
        contentItems.updateItems();
        notifyDataSetChanged();
        if (itemListener != null) {
            itemListener.onContentChanged();
        }
    }

    private NoteTextView findTextView(int position) {
        if (listView == null) {
            return null;
        }
        // Row 5 with 1 header and first visible 3 is child 3. Rows off screen give null.
        int index = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        View child = index >= 0 && index < listView.getChildCount() ? listView.getChildAt(index) : null;
        return child instanceof NoteTextView ? (NoteTextView) child : null;
    }

    @Override
    public int getCount() {
        return contentItems == null ? 0 : contentItems.size();
    }

    @Override
    public Object getItem(int position) {
        return contentItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the 0/1 of getItemViewType, so a recycled view is always of the row's own
        // kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return contentItems.getContentType(position) == ContentItems.TYPE_IMAGE ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Parcelable item = contentItems.get(position);
        if (item instanceof NoteImage) {
            NoteImageView2 view = convertView instanceof NoteImageView2 ? (NoteImageView2) convertView
                    : new NoteImageView2(context);
            view.setNote(note);
            view.setNoteImage((NoteImage) item);
            view.setPosition(position);
            view.setEditMode(editMode);
            view.setContentItemListener(itemListener);
            return view;
        }
        NoteTextView view = convertView instanceof NoteTextView ? (NoteTextView) convertView
                : createTextView();
        binding = true;
        // The tag is set before the text, so the watcher writes to the row's current item, not a
        // recycled one.
        view.setTag(item);
        // While binding, setting the text must not count as typing; binding makes afterTextChanged
        // skip it.
        view.setNoteText((NoteText) item);
        binding = false;
        view.setPosition(position);
        view.setEditMode(editMode);
        view.setContentItemListener(itemListener);
        return view;
    }

    private NoteTextView createTextView() {
        final NoteTextView view = new NoteTextView(context);
        view.setOnContentTouchListener(new NoteTextView.ContentTouchListener() {
            @Override
            public void onSelectionChanged(int index, int position) {
                // A touch or selection in a text row records both its position and its cursor
                // index for the next image insert.
                focusPosition = position;
                cursorIndex = index;
            }
        });
        view.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusPosition = view.getPosition();
                    titleFocused = false;
                    if (focusListener != null) {
                        focusListener.clearTitleFocus();
                    }
                    if (itemListener != null) {
                        itemListener.onItemFocused();
                    }
                }
            }
        });
        view.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set while binding, or on a view with no NoteText tag, is not written back.
                if (binding || !(view.getTag() instanceof NoteText)) {
                    return;
                }
                ((NoteText) view.getTag()).setText(s.toString());
                if (itemListener != null) {
                    itemListener.onContentChanged();
                }
            }
        });
        return view;
    }
}
