package com.elnoren.mobile.note;

import android.content.Context;

import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.group.Attachment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The attachments of an item being edited (a note, a notice). Each attachment remembers the
 * source item it was made from (a group, a conversation, a note...), so that pickers can be
 * opened with the items already chosen. The bound layout shows the attachments; a card the user
 * removes there is removed here too.
 */
public class NoteAttachmentHelper {

    private final List<Entry> entries = new ArrayList<>();
    private AttachmentViewLayout layout;
    private boolean changed;

    /**
     * The context is not kept.
     */
    public NoteAttachmentHelper(Context context) {
    }

    /** Readies a note row's attachment layout: read-only cards, no divider after the last. */
    public static void setupAttachmentLayout(AttachmentViewLayout layout) {
        layout.setEditMode(false);
        layout.setShowTailView(false);
    }

    public void bindLayout(AttachmentViewLayout layout) {
        this.layout = layout;
    }

    /** Shows the current attachments in the bound layout; callback hears of removals there. */
    public void refresh(final Callback callback) {
        if (layout == null) {
            return;
        }
        // Replaced on every refresh, so only the latest callback hears of removals.
        layout.setOnRemoveListener(new AttachmentView.OnRemoveListener() {
            @Override
            public void onRemove(AttachmentView view, Attachment attachment) {
                remove(attachment);
                if (callback != null) {
                    callback.onChanged();
                }
            }
        });
        // getAttachments builds a new list, so the layout never holds the entries' own lists.
        layout.setAttachments(getAttachments(), 0);
    }

    /** Appends the item's attachments. */
    public <T> void addItem(T item, Converter<T> converter) {
        if (item == null) {
            return;
        }
        // A null or empty result adds nothing and leaves hasChanged as it was.
        List<Attachment> attachments = converter.convert(item);
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        // Only items that yield attachments are kept, so getSelected never returns an item without
        // one.
        entries.add(new Entry(item, converter.getItemClass(), attachments));
        changed = true;
    }

    public <T> void addItems(List<T> items, Converter<T> converter) {
        if (items == null) {
            return;
        }
        for (T item : items) {
            addItem(item, converter);
        }
    }

    /** Replaces every item of the converter's class by the given ones (null removes them all). */
    public <T> void replaceByType(List<T> items, Converter<T> converter) {
        Iterator<Entry> it = entries.iterator();
        while (it.hasNext()) {
            // Exact class match: items of a subclass are left in place.
            if (it.next().itemClass == converter.getItemClass()) {
                it.remove();
                changed = true;
            }
        }
        // When old entries existed, changed is set even if the new items are the same.
        addItems(items, converter);
    }

    /** All attachments, in the order they were added. */
    public ArrayList<Attachment> getAttachments() {
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Entry entry : entries) {
            attachments.addAll(entry.attachments);
        }
        return attachments;
    }

    /** The source items of class itemClass whose attachments have the given attachmentType. */
    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> getSelected(Class<T> itemClass, int attachmentType) {
        ArrayList<T> items = new ArrayList<>();
        for (Entry entry : entries) {
            if (entry.itemClass != itemClass) {
                continue;
            }
            for (Attachment attachment : entry.attachments) {
                if (attachment.getAttachmentType() == attachmentType) {
                    // The break lists an item once, however many of its attachments match.
                    items.add((T) entry.item);
                    break;
                }
            }
        }
        return items;
    }

    public boolean isEmpty() {
        return getAttachments().isEmpty();
    }

    /** Whether attachments were added or removed since this helper was made. */
    public boolean hasChanged() {
        // Never cleared: it stays true after one change even if that change is later undone.
        return changed;
    }

    private void remove(Attachment attachment) {
        Iterator<Entry> it = entries.iterator();
        while (it.hasNext()) {
            Entry entry = it.next();
            // Only the first entry holding an equal attachment loses it.
            if (entry.attachments.remove(attachment)) {
                // An entry left empty is dropped, so its item no longer shows as selected.
                if (entry.attachments.isEmpty()) {
                    it.remove();
                }
                changed = true;
                return;
            }
        }
    }

    /** Turns a source item into the attachments that stand for it. */
    public interface Converter<T> {
        List<Attachment> convert(T item);

        Class<T> getItemClass();
    }

    public interface Callback {
        void onChanged();
    }

    private static class Entry {
        final Object item;
        final Class<?> itemClass;
        final List<Attachment> attachments;

        Entry(Object item, Class<?> itemClass, List<Attachment> attachments) {
            this.item = item;
            this.itemClass = itemClass;
            // Copied, so removals here leave the converter's list untouched.
            this.attachments = new ArrayList<>(attachments);
        }
    }
}
