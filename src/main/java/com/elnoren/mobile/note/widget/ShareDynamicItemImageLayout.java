/*
 * Builds a fixed grid of six cells in two rows of three once, in init, and reuses it for every
 * item bound through setTopicImages or setNoteImages. Both setters turn their images into a
 * thumbnail list and refill imageUrls with full-size addresses. bind then places the video cover
 * and the thumbnails into the cells in order, hides the cells that are not needed, and sets the
 * overlays. onMeasure makes every cell square from the available width before each layout pass.
 * Image click handlers read imageUrls only when tapped, so they use the list from the latest bind.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.NoteImage;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The image grid of a feed item: up to six square cells in rows of three. A video attachment
 * (type 29) takes the first cell with its cover; a tapped image opens the image viewer. With
 * showLabel the last cell says there are more images than shown.
 */
public class ShareDynamicItemImageLayout extends LinearLayout {

    private static final int MAX_CELLS = 6;
    private static final int COLUMNS = 3;

    /**
     * Parallel lists in grid order: index 0 is the top-left cell and index 5 the bottom-right one.
     */
    private final List<FrameLayout> cells = new ArrayList<FrameLayout>();
    private final List<ImageView> imageViews = new ArrayList<ImageView>();
    private TextView moreLabel;
    private TextView playMark;
    private final ArrayList<String> imageUrls = new ArrayList<String>();
    private boolean choiceMode;

    public ShareDynamicItemImageLayout(Context context) {
        super(context);
        init();
    }

    public ShareDynamicItemImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // The gap between cells is 4 dp in pixels. onMeasure computes the same value, so both
        // places must change together.
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < MAX_CELLS; i++) {
            // A new row starts at i = 0 and i = 3. The second row gets a top gap, and every cell
            // except the first in its row gets a left gap.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rowParams.topMargin = i == 0 ? 0 : gap;
                addView(row, rowParams);
            }
            FrameLayout cell = new FrameLayout(getContext());
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // Weight 1 shares the row width equally among the three cells. The height of 0 is
            // replaced in onMeasure.
            LayoutParams cellParams = new LayoutParams(0, 0, 1);
            cellParams.leftMargin = i % COLUMNS == 0 ? 0 : gap;
            row.addView(cell, cellParams);
            cells.add(cell);
            imageViews.add(imageView);
        }
        // The play mark covers the whole first cell, where bind puts a video cover. The more label
        // sits at the bottom right of the last cell.
        playMark = newOverlay("▶");
        cells.get(0).addView(playMark, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        moreLabel = newOverlay(getResources().getString(R.string.dynamic_images_more));
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
        cells.get(MAX_CELLS - 1).addView(moreLabel, labelParams);
    }

    private TextView newOverlay(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0x66000000);
        view.setVisibility(GONE);
        return view;
    }

    /**
     * Makes the cells square: a third of the width, less the gaps.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        // Example: a width of 300 px at density 2.0 gives a gap of 8 px and sides of (300 - 16) /
        // 3 = 94 px. The heights are set before super.onMeasure, so this same pass already uses
        // them.
        int side = (width - gap * (COLUMNS - 1)) / COLUMNS;
        for (FrameLayout cell : cells) {
            cell.getLayoutParams().height = side;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** In choice mode a tap on a picture selects the row instead of opening the picture. */
    public void setChoiceModel(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setTopicImages(List<TopicImage> images, Attachment video, boolean showLabel) {
        List<String> thumbs = new ArrayList<String>();
        imageUrls.clear();
        if (images != null) {
            for (TopicImage image : images) {
                // The grid shows the small image when one exists. The viewer always gets the full
                // image address.
                thumbs.add(StringUtils2.isEmpty(image.getLitimg()) ? image.getImgUrl() : image.getLitimg());
                imageUrls.add(image.getImgUrl());
            }
        }
        bind(thumbs, video, showLabel);
    }

    public void setNoteImages(List<NoteImage> images, Attachment video, boolean showLabel) {
        List<String> thumbs = new ArrayList<String>();
        imageUrls.clear();
        if (images != null) {
            for (NoteImage image : images) {
                // When there is no remote address, the local path serves as the full image and as
                // the fallback thumbnail.
                String url = StringUtils2.isEmpty(image.getImgUrl()) ? image.getLocalPath() : image.getImgUrl();
                thumbs.add(StringUtils2.isEmpty(image.getLitimg()) ? url : image.getLitimg());
                imageUrls.add(url);
            }
        }
        bind(thumbs, video, showLabel);
    }

    /**
     * Fills the cells from the first: the video cover (if any), then the thumbnails; unused cells
     * and rows are hidden.
     */
    private void bind(List<String> thumbs, Attachment video, boolean showLabel) {
        // One cell is held back for the video cover when a video attachment is given.
        int offset = video == null ? 0 : 1;
        // Example: a video and 7 images give used = 6, so the cells show the cover and the first 5
        // thumbnails. Two images and no video give used = 2.
        int used = Math.min(MAX_CELLS, thumbs.size() + offset);
        for (int i = 0; i < MAX_CELLS; i++) {
            FrameLayout cell = cells.get(i);
            ImageView imageView = imageViews.get(i);
            // The views are reused across binds, so earlier handlers are cleared here.
            // setOnClickListener(null) still makes a view clickable, so setClickable(false)
            // follows to let taps pass to the parent, both in choice mode and on the video cell.
            imageView.setOnClickListener(null);
            imageView.setClickable(false);
            if (i >= used) {
                // INVISIBLE rather than GONE keeps each used cell at a third of the row width.
                cell.setVisibility(INVISIBLE);
                continue;
            }
            cell.setVisibility(VISIBLE);
            if (i < offset) {
                String cover = video.getAtt_video() == null ? null : video.getAtt_video().getCoverUrl();
                ActivityUtils.loadImage(getContext(), cover, imageView, R.drawable.dynamic_image_placeholder);
                continue;
            }
            // The index skips the video cell so that it matches this image's position in the
            // imageUrls list given to the viewer.
            final int index = i - offset;
            ActivityUtils.loadImage(getContext(), thumbs.get(index), imageView, R.drawable.dynamic_image_placeholder);
            if (choiceMode) {
                continue;
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicImageViewerActivity.startWithUrls(getContext(), imageUrls, index);
                }
            });
        }
        // The whole second row is hidden when three or fewer cells are used.
        getChildAt(1).setVisibility(used > COLUMNS ? VISIBLE : GONE);
        playMark.setVisibility(offset == 1 ? VISIBLE : GONE);
        // The label shows only when showLabel is set and all six cells are in use.
        moreLabel.setVisibility(showLabel && used == MAX_CELLS ? VISIBLE : GONE);
    }
}
