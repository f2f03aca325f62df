/*
 * A popup window for a text selection or an existing mark, whose layout holds an
 * underline-or-delete item, copy, share and note items and a colour panel. Clicks on the four
 * items all go to one listener set by the host, which tells them apart by the clicked view. The
 * colour panel is a ColorSelectView added in code, which reports the chosen colour index to its
 * own listener. share and writeNote hand the work to the reader's callback with the popup's
 * Activity and a request code.
 */
package com.elnoren.reader.epub;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnoren.reader.CBook;
import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.util.ColorHelper;

/**
 * The popup over a text selection or a mark: underline (or delete the mark), copy, share and note,
 * and for a mark a row of colours.
 */
public class MarkPopup extends PopupWindow {

    /** Requests of the note editor and the share screen the popup opens. */
    public static final int REQUEST_NOTE = 0;
    public static final int REQUEST_SHARE = 3;

    /** The row of mark colours. */
    public static class ColorSelectView extends LinearLayout {

        /**
         * Called with the tapped dot's index, after the row has already redrawn its selection.
         */
        public interface OnColorSelectChangeListener {
            void onColorSelectChanged(int index);
        }

        private OnColorSelectChangeListener listener;
        /**
         * Colour of the ring around the selected dot; 0 until setThemeColor is called.
         */
        private int themeColor;
        /**
         * Index of the ringed dot, kept so that setThemeColor can redraw the row with it.
         */
        private int selected;

        public ColorSelectView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // Dot size is 28 dp in pixels, e.g. 56 px at density 2, with a quarter of it (14 px)
            // as the margin on each side.
            int size = (int) (28 * context.getResources().getDisplayMetrics().density);
            // One dot per ColorHelper.COLOR value, so a dot's child index is also its colour index
            // for ColorHelper.getColor.
            for (int i = 0; i < ColorHelper.COLOR.values().length; i++) {
                // Copied into a final local so each click lambda keeps its own dot's index.
                final int index = i;
                View dot = new View(context);
                LayoutParams params = new LayoutParams(size, size);
                params.setMargins(size / 4, size / 4, size / 4, size / 4);
                addView(dot, params);
                // The row redraws before the listener is told, so a listener that reads the
                // selection sees the new one.
                dot.setOnClickListener(v -> {
                    setSelectColor(index);
                    if (listener != null) {
                        listener.onColorSelectChanged(index);
                    }
                });
            }
            // Starts on the first colour; the ring uses themeColor, which is still 0 here, and
            // setThemeColor redraws it in its colour.
            setSelectColor(0);
        }

        public void setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            // Redraws with the stored selection so the ring takes the new colour at once.
            setSelectColor(selected);
        }

        /** Draws each dot in its colour, the selected one ringed in the theme colour. */
        public void setSelectColor(int index) {
            selected = index;
            for (int i = 0; i < getChildCount(); i++) {
                // A new drawable is made per dot and per call, so no two dots share drawable
                // state.
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(ColorHelper.getColor(i));
                if (i == index) {
                    // Stroke width 4 is in pixels, not dp.
                    dot.setStroke(4, themeColor);
                }
                getChildAt(i).setBackground(dot);
            }
        }

        public void setOnColorSelectChangeListener(OnColorSelectChangeListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Cast to Activity by share and writeNote, so the popup must be built with an Activity or
     * those calls throw.
     */
    private final Context context;
    private final View drawLineView;
    private final View noteView;
    private final View shareView;
    private final ColorSelectView colorSelectView;
    private View.OnClickListener itemClickListener;
    private boolean editMode;
    private boolean hasNote;
    private boolean showBelow;
    private int[] anchorLocation;

    public MarkPopup(Context context) {
        // Inflated with no parent; the WRAP_CONTENT width and height size the popup to its
        // content.
        super(LayoutInflater.from(context).inflate(R.layout.lib_reader_mark_popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        View root = getContentView();
        drawLineView = root.findViewById(R.id.drawLineTv);
        noteView = root.findViewById(R.id.writeNoteTv);
        shareView = root.findViewById(R.id.shareTv);
        colorSelectView = new ColorSelectView(context);
        ((ViewGroup) root.findViewById(R.id.colorPanel)).addView(colorSelectView);
        // Reads itemClickListener at click time, so the listener may be set or replaced after
        // construction; with none set, a click does nothing.
        View.OnClickListener forward = v -> {
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        };
        drawLineView.setOnClickListener(forward);
        root.findViewById(R.id.copyTv).setOnClickListener(forward);
        shareView.setOnClickListener(forward);
        noteView.setOnClickListener(forward);
    }

    public ColorSelectView getColorSelectView() {
        return colorSelectView;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    /** For a mark the first item deletes it; for a new selection it underlines. */
    public void setEditMode(boolean editMode) {
        // drawLineTv must be a TextView in the layout, since its label is changed through a cast.
        this.editMode = editMode;
        ((android.widget.TextView) drawLineView).setText(editMode ? R.string.lib_reader_delete : R.string.lib_reader_underline);
    }

    public void setShareEnabled(boolean enabled) {
        // GONE rather than INVISIBLE, so a hidden item takes no room in the popup; the note item
        // and the colour panel work the same way.
        shareView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setShowColorPanel(boolean show) {
        getContentView().findViewById(R.id.colorPanel).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setNoteEnabled(boolean enabled) {
        noteView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setHasNote(boolean hasNote) {
        this.hasNote = hasNote;
    }

    public void setShowBelow(boolean showBelow) {
        this.showBelow = showBelow;
    }

    public void setAnchorLocation(int[] location) {
        anchorLocation = location;
    }

    /** The popup's measured height, to place it above the selection. */
    public int getPopupHeight() {
        // Measured with no size limit, so this works before the popup is shown and gives the
        // content's full natural height.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return getContentView().getMeasuredHeight();
    }

    public void share(String text, CBook book) {
        // REQUEST_SHARE goes with the call so that the host can tell this request from the note
        // request, which uses REQUEST_NOTE.
        CReader.get().getCallback().share((Activity) context, book, text, REQUEST_SHARE);
    }

    public void writeNote(CBook book, PageMark mark) {
        CReader.get().getCallback().takeNotes((Activity) context, book, mark, REQUEST_NOTE);
    }
}
