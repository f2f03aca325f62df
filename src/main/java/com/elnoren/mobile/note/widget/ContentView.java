/*
 * Shows a ContentItems list as a vertical stack of text and image child views, rebuilding every
 * child each time items are bound and reusing the previous build's views where it can. Edit mode
 * is pushed into each child, and it decides whether getContentItems copies the typed text back
 * into the NoteText items before returning them. Changes made by insertImages, updateImages and
 * removeContentItem follow the same path: getContentItems, then ContentItems.updateItems, then
 * setContentItems. After that the listener is told and a delayed focus request is posted, so the
 * cursor lands on a rebuilt child. currentPosition, cursorAtEnd and cursorOffset remember the last
 * focus so that setIsEdit can restore it.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.dao.NoteImageDao;
import com.gartetor.common.ImageItem;
import com.gartetor.common.PreviewResult;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ScreenUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Vertical list of note views, one child per content item, in the same order as contentItems. Text
 * items (type 1) become NoteTextView and image items (type 2) become NoteImageView2. Child index
 * equals item index only while every item is of one of those two types and not null.
 */
public class ContentView extends LinearLayout {

    /**
     * Model behind the children. While it is null, rebuildViews leaves the view empty.
     */
    private ContentItems contentItems;

    /**
     * 是否编辑状态
     */
    private boolean editMode = false;
    /**
     * 背景色
     */
    private int backgroundColor = Color.TRANSPARENT;

    /**
     * Used only by updateImages, to save each replacement image it creates.
     */
    private NoteImageDao imageManager;

    // if addRecentImage is false, then when images inserted and cursor will focus on one line
    // after the last line of the image
    // otherwise, focus on the last line of the image
    private boolean addRecentImage = false;

    /**
     * Posts the delayed focus requests that follow a rebuild, so they run after the new children
     * have been added.
     */
    private Handler handler = new Handler();
    /**
     * Image children from the previous build, refilled by collectChildViews. addImageView reuses
     * one whose image equals the new item and which has no parent.
     */
    private List<NoteImageView2> imageViews = new ArrayList<NoteImageView2>();
    /**
     * Text children from the previous build. addTextView hands them out from the front, in their
     * old child order.
     */
    private List<NoteTextView> textViews = new LinkedList<NoteTextView>();
    /**
     * Child index last focused by one of the focus methods.
     */
    public int currentPosition = 0;
    public boolean cursorAtEnd = true;
    /**
     * Caret offset set by focusTextAt and reset to 0 by the other focus methods. A nonzero value
     * makes setIsEdit restore that caret instead of jumping to the end.
     */
    public int cursorOffset = 0;
    /**
     * Passed to every child in rebuildViews and also used for this container's own click and long
     * click.
     */
    private ContentItemListener contentItemListener;
    private NoteTextView.ContentTouchListener onContentTouchListener;


    public ContentView(Context context) {
        super(context);
        initView();
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The long-click handler returns the listener's result, so with no listener the long click is
     * not consumed.
     */
    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        imageManager = NoteImageDao.getInstance(getContext());
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (contentItemListener != null)
                    return contentItemListener.onItemLongClick();
                return false;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentItemListener != null)
                    contentItemListener.onItemClick();
            }
        });
    }

    public void setOnContentTouchListener(NoteTextView.ContentTouchListener onContentTouchListener){
        this.onContentTouchListener = onContentTouchListener;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        for (int i=0; i<getChildCount(); i++){
            getChildAt(i).setBackgroundColor(backgroundColor);
        }
    }

    public void setAddRecentImage(boolean addRecentImage) {
        this.addRecentImage = addRecentImage;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setIsEdit(boolean isEdit) {
        // Acts only on a real change. On entering edit mode a saved caret offset wins: for
        // example, after removeContentItem focused offset 5 at index 0, switching edit mode back
        // on returns the caret there. Otherwise the last child is focused with the caret at its
        // end.
        if (editMode != isEdit) {
            editMode = isEdit;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof NoteTextView) {
                    ((NoteTextView) child).setEditMode(editMode);
                }
                if (child instanceof NoteImageView2) {
                    ((NoteImageView2) child).setEditMode(editMode);
                }
            }
            if (isEdit) {
                if (cursorOffset != 0) {
                    focusTextAt(currentPosition, cursorOffset);
                } else {
                    focusItem(getChildCount() - 1, true);
                }
            }
        }
    }

    public void setEditModeWithText(boolean isEdit, String text) {
        if (editMode != isEdit) {
            editMode = isEdit;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof NoteTextView) {
                    ((NoteTextView) child).setEditMode(editMode);
                }
                if (child instanceof NoteImageView2) {
                    ((NoteImageView2) child).setEditMode(editMode);
                }
            }
            if (isEdit) {
                // The text is handed to the last child's focusEditTextForSource, with the caret at
                // the end.
                focusItemWithText(getChildCount() - 1, true, text);
            }
        }
    }

    public void setEditModeWithTextAt(boolean isEdit, String text, boolean atStart) {
        if (editMode != isEdit) {
            editMode = isEdit;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof NoteTextView) {
                    ((NoteTextView) child).setEditMode(editMode);
                }
                if (child instanceof NoteImageView2) {
                    ((NoteImageView2) child).setEditMode(editMode);
                }
            }
            if (isEdit) {
                // atStart picks the first child with the caret at its start, instead of the last
                // child with the caret at its end.
                if (atStart) {
                    focusItemWithText(0, false, text);
                } else {
                    focusItemWithText(getChildCount() - 1, true, text);
                }
            }
        }
    }

    public ContentItems getContentItems() {
        // Copies each text child's text into its NoteText. This relies on child i holding item i.
        // getChildAt returns null past the last child, so items without a child are skipped.
        if (editMode) {
            NoteTextView prev = null;
            for (int i = 0; i < contentItems.size(); i++) {
                if (contentItems.getContentType(i) == 1) {
                    NoteText text = (NoteText) contentItems.get(i);
                    NoteTextView textView = (NoteTextView) getChildAt(i);
                    if (textView != null) {
                        if (prev != textView) {
                            prev = textView;
                            text.setText(textView.getText());
                        } else {
                            return contentItems;
                        }
                    }
                }
            }
        }
        return contentItems;
    }

    public void setContentItems(ContentItems contentItems) {
        // Binds with an attachment count of 0, so a lone text item gets the 140dp minimum height.
        bindContentItems(contentItems, 0);
    }

    public void bindContentItems(ContentItems contentItems, int attachmentCount) {
        this.contentItems = contentItems;
        rebuildViews(attachmentCount);
    }

    public void setAttachmentCount(int attachmentCount) {
        rebuildViews(attachmentCount);
    }

    public void rebuildViews(int attachmentCount) {
        // Children are gathered before removeAllViews so that addTextView and addImageView can
        // reuse them after they are detached.
        if (ActivityUtils.isActivityFinished(getContext())) return;
        collectChildViews();
        removeAllViews();
        if (contentItems == null) return;
        for (int i = 0; i < contentItems.size(); i++) {
            int type = contentItems.getContentType(i);
            if (type == 1) {
                // A minimum height is set only when the note has exactly one item: 100dp when
                // there are attachments, 140dp otherwise. With two or more items every text child
                // gets 0.
                addTextView((NoteText) contentItems.get(i), contentItems.size() == 1 ? (attachmentCount != 0 ? ScreenUtil.dpToPx(getContext(), 100.0f) : ScreenUtil.dpToPx(getContext(), 140.0f)) : 0);
            } else if (type == 2) {
                addImageView((NoteImage) contentItems.get(i));
            }
        }
        // Listeners are set after all children are added, reused ones included, so a listener
        // changed through setContentItemListener reaches every child on the next rebuild.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof NoteTextView){
                ((NoteTextView) child).setContentItemListener(contentItemListener);
                ((NoteTextView)child).setOnContentTouchListener(onContentTouchListener);
            }
            if (child instanceof NoteImageView2) {
                ((NoteImageView2) child).setContentItemListener(contentItemListener);
            }
        }
    }

    public void updateSingleTextHeight(int singleTextHeight, int attachmentCount) {
        if (ActivityUtils.isActivityFinished(getContext())) return;
        if (contentItems == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only applies when the single item's view is child 0. Any attachment overrides the
            // given height with 100dp.
            if (child instanceof NoteTextView && contentItems.size() == 1 && i == 0) {
                ((NoteTextView) child).setMinHeight(attachmentCount != 0 ? ScreenUtil.dpToPx(getContext(), 100.0f) : singleTextHeight);
                break;
            }
        }
    }

    public void refresh() {
        rebuildViews(0);
    }

    private void addTextView(NoteText text, int h) {
        // A reused view keeps the edit mode it had as a child when setIsEdit last ran; only a new
        // view is given the current editMode. The position is the child count before adding, which
        // is the index the view will get.
        if (text == null) return;
        NoteTextView textView;
        if (!textViews.isEmpty()) {
            textView = textViews.remove(0);
        } else {
            textView = new NoteTextView(getContext());
            textView.setEditMode(editMode);
        }
        textView.setNoteText(text);
        textView.setPosition(getChildCount());
        textView.setMinHeight(h);
        addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addImageView(NoteImage image) {
        if (image == null) return;
        // A reused view already holds an equal image, so setNoteImage is called only on a new
        // view.
        NoteImageView2 imageView = findDetachedImageView(image);
        if (imageView == null) {
            imageView = new NoteImageView2(getContext());
            imageView.setNoteImage(image);
            imageView.setEditMode(editMode);
        }
        imageView.setPosition(getChildCount());
        addView(imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void insertImages(NoteImage... images) {
        NoteTextView textView = null;
        int p = 0;
        // Chooses the focused text child. If none is focused, it keeps the last text child.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof NoteTextView) {
                textView = (NoteTextView) child;
                if (textView.isFocused()) {
                    p = i;
                    break;
                }
                p = i;
            }
        }
        if (textView == null) return;
        EditText editText = textView.getEditText();
        String text = editText.getText().toString();
        int pos = text.length();
        // The caret is the selection start if the EditText has focus. Otherwise images are
        // inserted at the end of the text.
        if (editText.isFocused()) {
            pos = editText.getSelectionStart();
        }
        Editable editable = editText.getText();

        final StringBuilder builder = new StringBuilder();
        int count = 0;
        for (NoteImage image : images) {
            builder.append(image.getString());
            // The focus target moves two children per inserted image.
            count += 2;
        }
        // A newline just before the caret is deleted first, and the insertion point moves back by
        // one.
        if (pos > 0) {
            if (text.charAt(pos - 1) == '\n') {
                editable.delete(pos - 1, pos);
                --pos;
            }
        }
        editable.insert(pos, builder.toString());
        // Reads the edited text back into the items, rebuilds the children and then notifies the
        // listener.
        refreshContentItems();
        if (contentItemListener != null)
            contentItemListener.onContentChanged();

        // Example: if the text is child 0 and two images are inserted, position is 4. With
        // addRecentImage set, child 2 is focused with the caret at the end; otherwise child 4 is
        // focused with the caret at the start.
        final int position = count + p;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (addRecentImage) {
                    focusItem(position - 2, true);
                } else {
                    focusItem(position, false);
                }
            }
        }, 100);

    }

    public void updateImages(List<ImageItem> urls) {
        // Keeps each image that has a matching entry in urls and drops the others; an entry with
        // opt 2 causes a replacement instead.
        ContentItems contentItems = getContentItems();
        List<NoteImage> images = contentItems.getNoteImages();

        // Counts down each image's index among the images while the items are walked backwards.
        // Walking backwards means a removal or replacement at i does not shift the indexes still
        // to visit.
        int realPosition = images.size();
        for (int i = contentItems.size() - 1; i >= 0; i--) {
            Parcelable obj = contentItems.get(i);
            if (obj instanceof NoteImage) {
                realPosition--;
                NoteImage image = (NoteImage) obj;
                boolean flag = false;
                for (ImageItem url : urls) {

                    final PreviewResult previewResult = url.getResult();
                    // With no preview result, or opt 0, the image is kept if the local path or the
                    // remote URL matches.
                    if (previewResult == null || (previewResult != null && previewResult.getOpt() == 0)) {
                        if ((!TextUtils.isEmpty(url.getImagePath()) && TextUtils.equals(url.getImagePath(), image.getLocalPath()))
                                || (!TextUtils.isEmpty(url.getImgUrl()) && TextUtils.equals(url.getImgUrl(), image.getImgUrl()))) {
                            flag = true;
                            break;
                        }
                    } else {
                        // With a preview result, both the path or URL and the image index must
                        // match. Opt 1 breaks without setting flag, so the image is removed below.
                        if (!TextUtils.isEmpty(previewResult.getImagePath())
                                && TextUtils.equals(previewResult.getImagePath(), image.getLocalPath())
                                && previewResult.getPosition() == realPosition) {
                            if (previewResult.getOpt() == 1) {
                                // the image is dropped
                                break;
                            } else if (previewResult.getOpt() == 2) {
                                // Opt 2 swaps in a new NoteImage at the same index. Its code is a
                                // random UUID followed by the path's extension, and it is saved
                                // through imageManager.
                                contentItems.remove(i);
                                // Add a new image to the final location after editing
                                String imagePath = url.getImagePath();
                                NoteImage newImage = new NoteImage();
                                newImage.setLocalPath(imagePath);
                                newImage.setUploadOriginal(url.isUploadOriginal());
                                newImage.setCode(UUID.randomUUID().toString() + imagePath.substring(imagePath.lastIndexOf(".")));
                                newImage.setImgUrl("");
                                imageManager.saveImage(newImage);
                                contentItems.add(i, newImage);
                                flag = true;
                                break;
                            }
                        } else if (!TextUtils.isEmpty(previewResult.getUrl())
                                && TextUtils.equals(previewResult.getUrl(), image.getImgUrl())
                                && previewResult.getPosition() == realPosition) {
                            if (previewResult.getOpt() == 1) {
                                // the image is dropped
                                break;
                            } else if (previewResult.getOpt() == 2) {
                                contentItems.remove(i);
                                // Add a new image to the final location after editing
                                String imagePath = url.getImagePath();
                                NoteImage newImage = new NoteImage();
                                newImage.setLocalPath(imagePath);
                                newImage.setUploadOriginal(url.isUploadOriginal());
                                newImage.setCode(UUID.randomUUID().toString() + imagePath.substring(imagePath.lastIndexOf(".")));
                                newImage.setImgUrl("");
                                imageManager.saveImage(newImage);
                                contentItems.add(i, newImage);
                                flag = true;
                                break;
                            }
                        }
                    }
                }
                if (!flag) {
                    // Example: if the note holds images A and B and urls holds only an unchanged
                    // entry for B, then A is removed here.
                    contentItems.remove(contentItems.get(i));
                }
            }
        }

        // 赋值给ContentItems
        contentItems.updateItems();

        // Rebinding uses an attachment count of 0.
        setContentItems(contentItems);
        if (contentItemListener != null)
            contentItemListener.onContentChanged();
    }

    public void refreshContentItems() {
        ContentItems contentItems = getContentItems();
        contentItems.updateItems();
        setContentItems(contentItems);
    }

    /**
     * The item before position is cast to NoteText, and the length of its text becomes the caret
     * offset. So removing the item after "hello" focuses the previous child at offset 5. For
     * position 0 the offset stays 0, and the negative index falls back to the last child.
     */
    public void removeContentItem(final int position) {
        ContentItems contentItems = getContentItems();
        int p = 0;
        if (position > 0) {
            NoteText noteText = (NoteText) contentItems.get(position - 1);
            if (noteText != null) {
                if (!TextUtils.isEmpty(noteText.getText())) {
                    p = noteText.getText().length();
                }
            }
        }
        contentItems.remove(position);
        contentItems.updateItems();
        setContentItems(contentItems);
        if (contentItemListener != null)
            contentItemListener.onContentChanged();

        final int offset = p;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusTextAt(position - 1, offset);
            }
        }, 100);
    }

    public void previewImages(int currentIndex, NoteImage noteImage) {
        ContentItems contentItems = getContentItems();
        List<NoteImage> images = contentItems.getNoteImages();
        ArrayList<String> urls = new ArrayList<String>();
        int index = 0;

        for (int i = 0; i < images.size(); i++) {
            NoteImage image = images.get(i);
            // Each image's position field is overwritten with its index among the images.
            image.setPosition(i);
            String imageUrl = noteImage.getLocalPath();
            String noteUrl = image.getLocalPath();
            // If the tapped image has a local path, the list holds every image's local path.
            // Otherwise it holds remote URLs, and only when the tapped image has one. With
            // neither, the list stays empty.
            if (!TextUtils.isEmpty(imageUrl)) {
                //本地图片
                if (!TextUtils.isEmpty(noteUrl) && imageUrl.equals(noteUrl)) {
                    index = i;
                }
                urls.add(noteUrl);
            } else {
                //网络图片
                String imageRemoteUrl = noteImage.getImgUrl();
                String noteRemoteUrl = image.getImgUrl();
                if (!TextUtils.isEmpty(imageRemoteUrl)) {
                    if (!TextUtils.isEmpty(noteRemoteUrl) && imageRemoteUrl.equals(noteRemoteUrl)) {
                        index = i;
                    }
                    urls.add(noteRemoteUrl);
                }
            }
        }
        // A non-negative currentIndex overrides the index found by matching.
        if (currentIndex >= 0) {
            index = currentIndex;
        }
        // 使用TopicImageViewerActivity预览笔记中的图片
        TopicImageViewerActivity.startWithFlag(getContext(), urls, index, true);

    }

    /**
     * Called before removeAllViews, so the lists hold only the children from the last build.
     */
    private void collectChildViews() {
        imageViews.clear();
        textViews.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof NoteImageView2) {
                NoteImageView2 imageView = (NoteImageView2) child;
                imageViews.add(imageView);
            } else if (child instanceof NoteTextView) {
                NoteTextView noteTextView = (NoteTextView) child;
                textViews.add(noteTextView);
            }
        }
    }

    /**
     * A null parent means the view is no longer in the layout. Once a view is re-added it has a
     * parent, so two equal items never share one view.
     */
    private NoteImageView2 findDetachedImageView(NoteImage image) {
        for (NoteImageView2 imageView : imageViews) {
            NoteImage noteImage = imageView.getNoteImage();
            if (image.equals(noteImage) && imageView.getParent() == null) {
                return imageView;
            }
        }
        return null;
    }

    public void focusItem(int index, boolean cursorAtEnd) {
        focusItemWithMode(index, cursorAtEnd, false);
    }

    public void focusItemWithText(int index, boolean cursorAtEnd, String appendText) {
        focusItemWithModeAndText(index, cursorAtEnd, false, appendText);
    }

    /**
     * A negative index means the last child, and with no children nothing happens. Position is
     * recorded for image children too, but only text children take focus. cursorOffset is cleared,
     * so setIsEdit later uses its end-of-last-item path.
     */
    public void focusItemWithMode(int index, boolean cursorAtEnd, boolean append) {
        if (ActivityUtils.isActivityFinished(getContext())) return;
        if (index < 0) {
            index = getChildCount() - 1;
        }
        if (index < 0) return;
        View view = getChildAt(index);
        if (view == null) return;
        currentPosition = index;
        this.cursorAtEnd = cursorAtEnd;
        this.cursorOffset = 0;
        if (view instanceof NoteTextView) {
            ((NoteTextView) view).focusEditTextKeepCursor(cursorAtEnd, append);
        }
    }

    /**
     * Same index fallback as focusItemWithMode. Setting cursorAtEnd to false and saving the offset
     * lets setIsEdit restore this exact caret.
     */
    public void focusTextAt(int index, int offset) {
        if (ActivityUtils.isActivityFinished(getContext())) return;
        if (index < 0) {
            index = getChildCount() - 1;
        }
        if (index < 0) return;
        View view = getChildAt(index);
        if (view == null) return;
        currentPosition = index;
        cursorOffset = offset;
        cursorAtEnd = false;
        if (view instanceof NoteTextView) {
            ((NoteTextView) view).focusEditTextAt(offset);
        }
    }

    /**
     * Same index handling as focusItemWithMode. The extra text is passed to the text child's
     * focusEditTextForSource.
     */
    public void focusItemWithModeAndText(int index, boolean cursorAtEnd, boolean append, String appendText) {
        if (ActivityUtils.isActivityFinished(getContext())) return;
        if (index < 0) {
            index = getChildCount() - 1;
        }
        if (index < 0) return;
        View view = getChildAt(index);
        if (view == null) return;
        currentPosition = index;
        this.cursorAtEnd = cursorAtEnd;
        this.cursorOffset = 0;
        if (view instanceof NoteTextView) {
            ((NoteTextView) view).focusEditTextForSource(cursorAtEnd, append, appendText);
        }
    }

    public void setContentItemListener(ContentItemListener listener) {
        this.contentItemListener = listener;
    }

    @Override
    public String toString() {
        // Joins each child's string form, each followed by ";".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            builder.append(getChildAt(i).toString());
            builder.append(";");
        }
        return builder.toString();
    }
}
