/*
 * A reader's bottom toolbar view that inflates its layout, wires its buttons, seek bars and
 * text-zoom view, and forwards user actions to a BottomBarCallback supplied by the host. A
 * ViewFlipper holds three panels (paging at index 0, page style at 1, text level at 2); the tab
 * buttons switch it, and refreshIcons repaints the tab icons for the current theme and selection.
 * Theme, brightness and font-size changes arrive through the OnSettingsChangedListener returned by
 * getOnSettingsChangedListener, which recolors text and swaps icons, with page theme 3 using the
 * night assets. The paging seek bar's progress is the zero-based page index. setPagingRange and
 * setPagePosition drive it, and updatePageInfo and updateTextColors derive the page label, chapter
 * title and prev/next state from it. setBottomBarCallback has to be called before any click, seek,
 * settings change or refresh, because those paths use the callback without a null check.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.db.MarkDatabase;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.widget.TextZoomLevelView;
import com.elnoren.reader.util.FontUtil;

/**
 * Every constructor ends in initViews, so all child views are looked up and wired as soon as the
 * object is built, whether it is created from code or from XML.
 */
public class BottomBar extends FrameLayout {

    /**
     * Child indexes 0, 1 and 2 are the paging, page-style and text-level panels, matching the
     * ib_paging, ib_page_style and ib_text_level handlers; the switch in refreshIcons relies on
     * the same numbering.
     */
    private ViewFlipper panelFlipper;

    private AppCompatImageButton navigationButton;

    private AppCompatImageButton pagingButton;

    private AppCompatTextView chapterText;

    private AppCompatImageButton prevPageButton;

    private AppCompatImageButton nextPageButton;

    /**
     * Progress is the zero-based page index and max is the page count minus one, so a max of 0
     * means either one page or no page range yet; updatePageInfo and the seek handler treat both
     * the same way.
     */
    private AppCompatSeekBar pagingSeekBar;

    private AppCompatTextView pagingPercentText;

    private AppCompatImageButton pageStyleButton;

    private AppCompatImageView brightnessLowIcon;

    private AppCompatImageView brightnessHighIcon;

    /**
     * Works on a 0..100 scale set up in initBrightness, and that value is what onBrightnessChanged
     * receives.
     */
    private AppCompatSeekBar brightnessSeekBar;

    private AppCompatImageButton defaultStyleButton;

    private AppCompatImageButton style1Button;

    private AppCompatImageButton style2Button;

    private AppCompatImageButton nightStyleButton;

    private AppCompatImageButton textLevelButton;

    private AppCompatImageView textLevelDownIcon;

    private AppCompatImageView textLevelUpIcon;

    private TextZoomLevelView textZoomLevelView;

    private SwitchCompat flipModeSwitch;

    private AppCompatTextView fontSetText;
    private AppCompatTextView fontSetNameText;


    private View placeHolderView;

    /**
     * Set after construction; most listeners and refresh methods read the page theme and session
     * through it.
     */
    private BottomBarCallback bottomBarCallback;


    /**
     * Shared by every clickable view and dispatched on view id. Tab ids switch the flipper and
     * repaint the tab icons, style ids map to theme numbers 0 to 3 for onStyleSelected, and the
     * font name text passes the current font object id. After any branch, updateTextColors
     * re-syncs the prev/next buttons, because a page turn or a theme change can alter progress or
     * theme.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            if (id == R.id.ib_navigation) {
                bottomBarCallback.onNavigationClick();

            } else if (id == R.id.ib_paging) {
                // Reading the displayed child back keeps refreshIcons in step with the panel the
                // flipper actually shows.
                panelFlipper.setDisplayedChild(0);
                refreshIcons(panelFlipper.getDisplayedChild());
            } else if (id == R.id.ib_page_style) {
                panelFlipper.setDisplayedChild(1);
                refreshIcons(panelFlipper.getDisplayedChild());

            } else if (id == R.id.ib_text_level) {
                panelFlipper.setDisplayedChild(2);
                refreshIcons(panelFlipper.getDisplayedChild());

            } else if (id == R.id.ib_style) {
                // The buttons map to theme numbers in order: ib_style 0, ib_style1 1, ib_style2 2,
                // ib_style3 3, the night theme that other methods check for as 3.
                bottomBarCallback.onStyleSelected(0);

            } else if (id == R.id.ib_style1) {
                bottomBarCallback.onStyleSelected(1);

            } else if (id == R.id.ib_style2) {
                bottomBarCallback.onStyleSelected(2);

            } else if (id == R.id.ib_style3) {
                bottomBarCallback.onStyleSelected(3);

            } else if (id == R.id.ib_prev_page) {
                bottomBarCallback.onPrevPage();

            } else if (id == R.id.ib_next_page) {
                bottomBarCallback.onNextPage();
            } else if (id == R.id.fontSetNameTv) {
                bottomBarCallback.onFontSelected(getCurrentFontSelectObjectId());
            }
            updateTextColors();

        }
    };


    /**
     * Converts the zoom view's level index to a font size with FontUtil before calling back; the
     * settings listener converts the other way with getFontIndexBySize, so levels and sizes pass
     * only through those two functions.
     */
    private TextZoomLevelView.TextZoomLevelListener textZoomListener = new TextZoomLevelView.TextZoomLevelListener() {
        @Override
        public void onTextZoomLevelChanged(int lev) {
            bottomBarCallback.onTextZoomChanged(FontUtil.getFontSizeByIndex(lev));
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // One listener serves both seek bars, so it dispatches on which bar fired.
            if (seekBar.equals(pagingSeekBar)) {

                // Only user drags seek the book. Progress set from code by setPagePosition or
                // setPagingRange still reaches updatePageInfo below but does not call seekToPage,
                // so the reader is not told to move to a page it just reported.
                if (fromUser) {
                    updateTextColors();
                    // With max 0 there is at most one page, or no page range yet, so there is
                    // nothing to seek to.
                    if (seekBar.getMax() > 0) {
                        bottomBarCallback.seekToPage(progress);
                    }
                }

                // Runs for user and code changes alike, so the n/m label and the chapter title
                // follow every progress change.
                updatePageInfo();
            } else if (seekBar.equals(brightnessSeekBar)) {
                if (fromUser) {
                    // Passes the raw 0..100 progress.
                    bottomBarCallback.onBrightnessChanged(brightnessSeekBar.getProgress());
                }

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only the brightness bar reports the end of a drag; the paging bar sends nothing on
            // release because it already seeks on each change.
            if (!seekBar.equals(pagingSeekBar) && seekBar.equals(brightnessSeekBar)) {
                bottomBarCallback.onBrightnessSeekEnd();
            }
        }
    };

    /**
     * Applies a settings snapshot: font size to zoom level, brightness to the seek bar, then the
     * page theme to every themed view. The four style buttons are first reset to their plain color
     * swatches, so only the button for the current theme ends up with a selected drawable. Themes
     * 1 and 2 and the default branch set the same text colors and differ only in the selected
     * button and background, while theme 3 uses night colors. Any theme value other than 1, 2 or 3
     * takes the default branch.
     */
    private OnSettingsChangedListener settingsListener = new OnSettingsChangedListener() {
        @Override
        public void onSettingsChanged(ReaderSettings settings) {
            textZoomLevelView.setTextZoomLevel(FontUtil.getFontIndexBySize(settings.getFontSize()));
            // This progress change comes from code, so fromUser is false and onBrightnessChanged
            // is not echoed back to the host.
            brightnessSeekBar.setProgress(settings.getBrightness());

            // updateTextColors reads the theme from the callback's session rather than from this
            // settings argument, so the two are expected to agree at this point.
            updateTextColors();

            int pageTheme = settings.getPageTheme();

            Context context = getContext();
            defaultStyleButton.setImageResource(R.color.lib_reader_page_background);
            style1Button.setImageResource(R.color.lib_reader_page_background_1);
            style2Button.setImageResource(R.color.lib_reader_page_background_2);
            nightStyleButton.setImageResource(R.color.lib_reader_page_background_night);

            if (pageTheme == 1) {
                chapterText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetNameText.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
                pagingPercentText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                style1Button.setImageResource(R.drawable.lib_reader_reading_style_selected_1);
                BottomBar.this.setBackgroundResource(R.mipmap.lib_reader_bottom_bar_bg_1);
            } else if (pageTheme == 2) {
                chapterText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetNameText.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
                pagingPercentText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                style2Button.setImageResource(R.drawable.lib_reader_reading_style_selected_2);
                BottomBar.this.setBackgroundResource(R.mipmap.lib_reader_bottom_bar_bg_2);
            } else if (pageTheme == 3) {
                chapterText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                fontSetText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                fontSetNameText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                pagingPercentText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text_night));
                nightStyleButton.setImageResource(R.drawable.lib_reader_reading_style_selected_night);
                BottomBar.this.setBackgroundResource(R.mipmap.lib_reader_bottom_bar_bg_night);
            } else {
                chapterText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                fontSetNameText.setTextColor(context.getResources().getColor(R.color.lib_reader_catalog_page_number));
                pagingPercentText.setTextColor(context.getResources().getColor(R.color.lib_reader_toolbar_text));
                defaultStyleButton.setImageResource(R.drawable.lib_reader_reading_style_selected);
                BottomBar.this.setBackgroundResource(R.mipmap.lib_reader_bottom_bar_bg);
            }
            // Second pass for icons that have only a day and a night variant; theme 3 picks the
            // night set and every other theme shares the day set.
            if (pageTheme == 3) {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page_night);
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page_night);
                brightnessLowIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_brightness_low_night);
                brightnessHighIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_brightness_high_night);
                fontSetNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.lib_reader_arrow_right_night), null);
                textLevelDownIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_down_night);
                textLevelUpIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_up_night);
            } else {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page);
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page);
                brightnessLowIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_brightness_low);
                brightnessHighIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_brightness_high);
                textLevelDownIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_down);
                fontSetNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.lib_reader_arrow_right), null);
                textLevelUpIcon.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_up);
            }

            // Repaints the tab icons and seek bar drawables for the new theme while keeping the
            // highlight on the panel currently shown.
            refreshIcons(panelFlipper.getDisplayedChild());
        }


    };

    public BottomBar(@NonNull Context context) {
        this(context, null);
    }

    public BottomBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here with null attributes and style 0, so initViews runs
     * exactly once per instance.
     */
    public BottomBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout into this FrameLayout and caches each child. The layout must contain
     * every id looked up here, since the casts and listener calls have no null checks. Calling it
     * a second time would inflate another copy of the layout into this view.
     */
    public void initViews() {
        inflate(getContext(), R.layout.lib_reader_activity_epub_bottom_bar, this);
        panelFlipper = (ViewFlipper) findViewById(R.id.vf_bottom_panel);

        navigationButton = (AppCompatImageButton) findViewById(R.id.ib_navigation);
        navigationButton.setOnClickListener(clickListener);

        pagingButton = (AppCompatImageButton) findViewById(R.id.ib_paging);
        pagingButton.setOnClickListener(clickListener);
        chapterText = (AppCompatTextView) findViewById(R.id.tv_chapter);
        prevPageButton = (AppCompatImageButton) findViewById(R.id.ib_prev_page);
        prevPageButton.setOnClickListener(clickListener);
        nextPageButton = (AppCompatImageButton) findViewById(R.id.ib_next_page);
        nextPageButton.setOnClickListener(clickListener);
        pagingSeekBar = (AppCompatSeekBar) findViewById(R.id.sb_paging);
        pagingSeekBar.setOnSeekBarChangeListener(seekBarListener);
        pagingPercentText = (AppCompatTextView) findViewById(R.id.tv_paging_percent);

        pageStyleButton = (AppCompatImageButton) findViewById(R.id.ib_page_style);
        pageStyleButton.setOnClickListener(clickListener);

        brightnessLowIcon = (AppCompatImageView) findViewById(R.id.iv_brightness_low);
        brightnessHighIcon = (AppCompatImageView) findViewById(R.id.iv_brightness_high);
        brightnessSeekBar = (AppCompatSeekBar) findViewById(R.id.sb_brightness);
        // Runs before the brightness listener is attached, so its setProgress is not forwarded to
        // a callback that is still unset during construction.
        initBrightness();
        brightnessSeekBar.setOnSeekBarChangeListener(seekBarListener);

        defaultStyleButton = (AppCompatImageButton) findViewById(R.id.ib_style);
        defaultStyleButton.setOnClickListener(clickListener);

        style1Button = (AppCompatImageButton) findViewById(R.id.ib_style1);
        style1Button.setOnClickListener(clickListener);

        style2Button = (AppCompatImageButton) findViewById(R.id.ib_style2);
        style2Button.setOnClickListener(clickListener);

        nightStyleButton = (AppCompatImageButton) findViewById(R.id.ib_style3);
        nightStyleButton.setOnClickListener(clickListener);

        textLevelButton = (AppCompatImageButton) findViewById(R.id.ib_text_level);
        textLevelButton.setOnClickListener(clickListener);
        textLevelDownIcon = (AppCompatImageView) findViewById(R.id.iv_text_level_down);
        textLevelUpIcon = (AppCompatImageView) findViewById(R.id.iv_text_level_up);
        textZoomLevelView = (TextZoomLevelView) findViewById(R.id.textZoomLevelView);
        // Starts at the level of FontUtil's default size; the listener is attached only on the
        // next line, while the callback is still unset.
        textZoomLevelView.setTextZoomLevel(FontUtil.getFontIndexBySize(FontUtil.getDefaultFontSize()));
        textZoomLevelView.setOnTextZoomLevelChangeListener(textZoomListener);

        flipModeSwitch = (SwitchCompat) findViewById(R.id.sc_flip_mode);
        placeHolderView = findViewById(R.id.place_holder_view);
        fontSetText = (AppCompatTextView) findViewById(R.id.fontSetTv);
        fontSetNameText = (AppCompatTextView) findViewById(R.id.fontSetNameTv);

        fontSetNameText.setOnClickListener(clickListener);
    }

    /**
     * A freshly loaded drawable has no bounds of its own. Copying the old bounds onto it keeps the
     * track drawn in place instead of waiting for the next layout pass.
     */
    private void setPageSeekBarStyle(int resId) {
        Rect progressBounds = pagingSeekBar.getProgressDrawable().getBounds();

        pagingSeekBar.setProgressDrawable(getContext().getResources().getDrawable(resId));

        pagingSeekBar.getProgressDrawable().setBounds(progressBounds);
    }

    /**
     * Same bounds-preserving swap as setPageSeekBarStyle, applied to the brightness bar.
     */
    private void setLightSeekBarStyle(int resId) {
        Rect progressBounds = brightnessSeekBar.getProgressDrawable().getBounds();

        brightnessSeekBar.setProgressDrawable(getContext().getResources().getDrawable(resId));

        brightnessSeekBar.getProgressDrawable().setBounds(progressBounds);
    }

    /**
     * Scales the system brightness to the 0..100 bar, truncating: a system value of 128 gives 128
     * / 255.0 * 100 = 50.19, stored as 50, and 255 gives 100. If the setting can't be read, for
     * example when it is not found, the bar starts at 60.
     */
    private void initBrightness() {
        int brightValue;
        try {
            // system brightness 0..255 mapped to a 0..100 percentage
            brightValue = (int) (Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f * 100);
        } catch (Exception e) {
            e.printStackTrace();
            brightValue = 60;
        }

        brightnessSeekBar.setMax(100);
        brightnessSeekBar.setProgress(brightValue);
    }

    /**
     * Resizes the spacer view. When the view has no layout params yet, a MATCH_PARENT-wide set is
     * created; setLayoutParams then asks for a new layout.
     */
    public void setPlaceHolderViewHeight(int height) {
        ViewGroup.LayoutParams lp = placeHolderView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        lp.height = height;
        placeHolderView.setLayoutParams(lp);
    }

    /**
     * Puts the bar into the no-range state: seek bar and page buttons disabled, max 0 and progress
     * 0. updatePageInfo then shows the read-percent label instead of n/m.
     */
    public void resetPaging() {
        setPagingRange(0, 0);
        updatePageInfo();
    }

    /**
     * -1 highlights the navigation tab without changing which panel the flipper shows.
     */
    public void showNavigation() {
        refreshIcons(-1);
    }

    /**
     * Repaints the icons for the current theme and panel, for example after the session's theme
     * changes outside the settings listener.
     */
    public void refreshCurrentPanel() {
        refreshIcons(panelFlipper.getDisplayedChild());
    }

    // displayedChild -1 marks the navigation button as selected
    private void refreshIcons(int displayedChild) {
        // Each call first paints all four tabs and both seek bar drawables in the theme's
        // unselected look, then the switch overwrites one tab with its selected image. A
        // displayedChild outside -1..2 leaves every tab unselected. The selected images have no
        // night variant, so they look the same in every theme.
        int pageTheme = bottomBarCallback.getReaderSession().getSettings().getPageTheme();
        setTextZoomLevelTheme(pageTheme);
        if (pageTheme == 3) {
            navigationButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_navigation_night);
            pagingButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_paging_night);
            pageStyleButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_reading_style_night);
            textLevelButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_night);

            setPageSeekBarStyle(R.drawable.lib_reader_seekbar_style_night);
            setLightSeekBarStyle(R.drawable.lib_reader_seekbar_style_night);
        } else {
            navigationButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_navigation);
            pagingButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_paging);
            pageStyleButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_reading_style);
            textLevelButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level);
            setPageSeekBarStyle(R.drawable.lib_reader_seekbar_style);
            setLightSeekBarStyle(R.drawable.lib_reader_seekbar_style);
        }
        switch (displayedChild) {
            case 0:
                pagingButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_paging_selected);
                break;
            case 1:
                pageStyleButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_reading_style_selected);
                break;
            case 2:
                textLevelButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_text_level_selected);
                break;
            case -1:
                navigationButton.setImageResource(R.mipmap.lib_reader_ic_bottom_barnavigation_selected);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the zoom thumb color and bitmap for themes 0 to 3; any other value leaves the previous
     * thumb in place. A new bitmap is decoded on every call, and refreshIcons calls this each time
     * it runs.
     */
    private void setTextZoomLevelTheme(int theme) {
        switch (theme) {
            case 0:
                textZoomLevelView.setThumbBgColor(getContext().getResources().getColor(R.color.lib_reader_thumb_white_color));
                textZoomLevelView.setThumbBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.lib_reader_white_thumb));
                break;
            case 1:
                textZoomLevelView.setThumbBgColor(getContext().getResources().getColor(R.color.lib_reader_thumb_yellow_color));
                textZoomLevelView.setThumbBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.lib_reader_yellow_thumb));
                break;
            case 2:
                textZoomLevelView.setThumbBgColor(getContext().getResources().getColor(R.color.lib_reader_thumb_green_color));
                textZoomLevelView.setThumbBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.lib_reader_green_thumb));
                break;
            case 3:
                textZoomLevelView.setThumbBgColor(getContext().getResources().getColor(R.color.lib_reader_catalog_page_number_night));
                textZoomLevelView.setThumbBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.lib_reader_black_thumb));
                break;
        }
    }

    /**
     * Same effect as tapping the paging tab, except that the updateTextColors call the click
     * handler adds is not made.
     */
    public void showPagingPanel() {
        if (panelFlipper != null) {
            panelFlipper.setDisplayedChild(0);
            refreshIcons(panelFlipper.getDisplayedChild());
        }
    }

    /**
     * Clicks, seek changes, settings changes and the refresh methods all use this field, so it has
     * to be set before any of them can run.
     */
    public void setBottomBarCallback(BottomBarCallback bottomBarCallback) {
        this.bottomBarCallback = bottomBarCallback;
    }

    /**
     * Clamps the position to the bar's max and ignores it when the bar has no range (max 0) or the
     * position is negative. Example: with max 99, position 120 becomes progress 99. Because the
     * change comes from code, the seek listener refreshes page info but does not seek.
     */
    public void setPagePosition(int pagePosition) {
        if (pagePosition > pagingSeekBar.getMax()) {
            pagePosition = pagingSeekBar.getMax();
        }
        if (pagingSeekBar.getMax() > 0) {
            if (pagePosition >= 0) {
                pagingSeekBar.setProgress(pagePosition);
            }
        }

    }

    /**
     * Takes a page position and a page count, not a max index. The enabled state of the bar and of
     * both page buttons follows whether the count is positive, then updateTextColors refines
     * prev/next from the progress at that moment. Example: position 12 with count 10 gives max 9
     * and progress 9; a count of 0 gives max 0, and any positive position is clamped to 0.
     */
    public void setPagingRange(int pagePostion, int paingMax) {

        if (paingMax <= 0) {

            pagingSeekBar.setEnabled(false);

            prevPageButton.setEnabled(false);

            nextPageButton.setEnabled(false);
            updateTextColors();

        } else {

            pagingSeekBar.setEnabled(true);

            prevPageButton.setEnabled(true);

            nextPageButton.setEnabled(true);
            updateTextColors();

        }

        // Turns the count into the last zero-based index: 10 pages give max 9, and 0 stays 0.
        paingMax = paingMax > 0 ? paingMax - 1 : paingMax;

        pagingSeekBar.setMax(paingMax);

        // Keeps the progress within the new max; when the progress value actually changes, the
        // seek listener then calls updatePageInfo.
        int realPosition = pagePostion > paingMax ? paingMax : pagePostion;

        pagingSeekBar.setProgress(realPosition);

    }

    /**
     * With max above 0, shows current/total in one-based numbers (progress 4 with max 9 gives
     * 5/10) and the chapter title from the catalog entry for the page at the current progress. It
     * falls back to the book title when there is no entry or its title is null. Otherwise it shows
     * a fixed prefix plus getReadPercent with no decimals and a percent sign, so 42.6 shows as 43,
     * and clears the chapter text.
     */
    public void updatePageInfo() {
        String pagingPercentInfo;

        if (pagingSeekBar.getMax() > 0) {
            pagingPercentInfo = String.format("%d/%d", pagingSeekBar.getProgress() + 1, pagingSeekBar.getMax() + 1);

            EpubPage currentPage = bottomBarCallback.getPageAt(pagingSeekBar.getProgress());

            Catalog catalog = bottomBarCallback.getReaderSession().getCatalogForPage(currentPage);

            String title = null;
            if (catalog != null) {
                title = catalog.title;
            }
            if (title == null) {
                title = bottomBarCallback.getReaderSession().getBook().getTitle();
            }

            chapterText.setText(title);

        } else {
            pagingPercentInfo = String.format("分页中%.0f%s", bottomBarCallback.getReadPercent(), "%");
            chapterText.setText(null);
        }

        pagingPercentText.setText(pagingPercentInfo);
        updateTextColors();
    }

    /**
     * Besides coloring the page label, this is the only caller of updatePrevButton and
     * updateNextButton. It therefore has to run after anything that can move progress, max or
     * theme.
     */
    private void updateTextColors() {
        int theme = bottomBarCallback.getReaderSession().getSettings().getPageTheme();
        if (theme == 3) {

            pagingPercentText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_paging_night));
        } else {

            pagingPercentText.setTextColor(getContext().getResources().getColor(R.color.lib_reader_paging));
        }

        updatePrevButton();
        updateNextButton();
    }

    /**
     * The id comes straight from the current settings; clickListener passes it to onFontSelected.
     */
    private String getCurrentFontSelectObjectId() {
        ReaderSession readerSession = bottomBarCallback.getReaderSession();
        ReaderSettings readerSettings = readerSession.getSettings();
        String objectId = readerSettings.getFontObjectId();
        return objectId;
    }

    /**
     * Resolves the stored font object id to a display name through MarkDatabase, and falls back to
     * the default-font string resource when no BookFont matches.
     */
    private String getCurrentFontSelectName() {
        ReaderSession readerSession = bottomBarCallback.getReaderSession();
        ReaderSettings readerSettings = readerSession.getSettings();
        String objectId = readerSettings.getFontObjectId();

        MarkDatabase markDatabase = MarkDatabase.getInstance(getContext());
        BookFont bookFont = markDatabase.findFont(objectId);
        if (bookFont != null) {
            return bookFont.getName();
        }
        return getContext().getResources().getString(R.string.lib_reader_default_font);
    }

    /**
     * The settings listener never touches this text, so it only changes when this method is
     * called.
     */
    public void updateFontName() {
        fontSetNameText.setText(getCurrentFontSelectName());
    }

    /**
     * At progress 0 or below the previous-page button is disabled, and the image is chosen for
     * night (theme 3) or day. This overrides the enabled state setPagingRange gave the button just
     * before.
     */
    private void updatePrevButton() {
        int theme = bottomBarCallback.getReaderSession().getSettings().getPageTheme();
        if (pagingSeekBar.getProgress() <= 0) {
            if (theme == 3) {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page_disable_night);
                prevPageButton.setEnabled(false);
            } else {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page_disable);
                prevPageButton.setEnabled(false);
            }
        } else {
            if (theme == 3) {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page_night);
                prevPageButton.setEnabled(true);
            } else {
                prevPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_previous_page);
                prevPageButton.setEnabled(true);
            }
        }
    }

    /**
     * Disabled once progress reaches max. With max 0 (one page or no range yet), both prev and
     * next therefore end up disabled.
     */
    private void updateNextButton() {
        int theme = bottomBarCallback.getReaderSession().getSettings().getPageTheme();
        if (pagingSeekBar.getProgress() >= pagingSeekBar.getMax()) {
            if (theme == 3) {
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page_disable_night);
                nextPageButton.setEnabled(false);
            } else {
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page_disable);
                nextPageButton.setEnabled(false);
            }

        } else {
            if (theme == 3) {
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page_night);
                nextPageButton.setEnabled(true);
            } else {
                nextPageButton.setImageResource(R.mipmap.lib_reader_ic_bottom_bar_next_page);
                nextPageButton.setEnabled(true);
            }

        }
    }


    /**
     * Returns the single listener instance that applies theme, brightness and font-size changes to
     * this view.
     */
    public OnSettingsChangedListener getOnSettingsChangedListener() {
        return settingsListener;
    }

    /**
     * Everything the bar needs from its host: action callbacks, plus getReaderSession, getPageAt
     * and getReadPercent, which the refresh paths query to read the theme, chapter and progress.
     */
    public interface BottomBarCallback {

        void onNavigationClick();

        /**
         * position is the theme number 0 to 3, in the order of the four style buttons.
         */
        void onStyleSelected(int position);

        void onPrevPage();

        void onNextPage();

        /**
         * position is the zero-based page index taken from the paging seek bar.
         */
        void seekToPage(int position);

        ReaderSession getReaderSession();

        /**
         * Shown with no decimals, followed by a percent sign, while the paging bar has no range.
         */
        float getReadPercent();

        /**
         * Called with the seek bar's current progress as the zero-based page index.
         */
        EpubPage getPageAt(int page);

        /**
         * Receives a font size from FontUtil.getFontSizeByIndex, not a zoom level.
         */
        void onTextZoomChanged(int fontSize);

        /**
         * Receives the brightness bar's progress on its 0..100 scale.
         */
        void onBrightnessChanged(int brightness);

        void onBrightnessSeekEnd();

        /**
         * Receives the font object id from the current settings.
         */
        void onFontSelected(String currentFontSelectName);
    }
}
