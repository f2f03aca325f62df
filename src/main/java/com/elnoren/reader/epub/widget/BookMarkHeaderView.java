/*
 * Header strip for the pull-down bookmark gesture, holding a hint text and a bookmark icon. The
 * owning pull view calls setBookmarkState, or its split forms setIconState, setPullText and
 * setReleaseText, to reflect whether the page already has a bookmark. It calls hideHeader and
 * showHeader as the pull distance crosses the header height. Theme changes only affect the text
 * colour, because background colour calls are ignored.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.reader.R;

public class BookMarkHeaderView extends FrameLayout {
    private TextView tipsTextView;
    private ImageView arrowView;
    private ImageView bookmarkIconView;

    public BookMarkHeaderView(Context context) {
        super(context);
        // Inflating with this as root attaches the layout's views to this FrameLayout, so the
        // lookups below search the inflated content.
        ViewGroup view = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.lib_reader_bookmark_header, this);
        tipsTextView = (TextView) view.findViewById(R.id.tipsTv);
        arrowView = (ImageView) view.findViewById(R.id.arrowIv);
        bookmarkIconView = (ImageView) view.findViewById(R.id.bookmarkIconIv);
    }

    /**
     * 隐藏当前的header视图
     */
    public void hideHeader() {
        // INVISIBLE keeps the views' space, so the header keeps its size while hidden.
        bookmarkIconView.setVisibility(INVISIBLE);
        tipsTextView.setVisibility(INVISIBLE);
    }

    /**
     * 显示当前的header视图
     */
    public void showHeader() {
        bookmarkIconView.setVisibility(VISIBLE);
        tipsTextView.setVisibility(VISIBLE);
    }

    /**
     * 设置当前的文案及图标
     *
     * @param isAdded true 表示已经添加了书签，false表示未添加书签
     */
    public void setBookmarkState(boolean isAdded) {
        // With a bookmark, the icon is hidden even though its image is switched to the added icon;
        // without one, the not-added icon shows. The text asks to delete when added and to add
        // when not.
        bookmarkIconView.setVisibility(isAdded ? INVISIBLE : VISIBLE);
        bookmarkIconView.setImageResource(isAdded ?
                R.mipmap.lib_reader_header_bookmark_add_icon
                : R.mipmap.lib_reader_header_bookmark_unadd_icon);
        tipsTextView.setText(isAdded ? getContext().getResources().getString(R.string.lib_reader_pull_down_delete_bookmark) :
                getContext().getResources().getString(R.string.lib_reader_pull_down_add_bookmark));
    }

    /**
     * Icon half of setBookmarkState, used when a bookmark is assigned without touching the hint
     * text.
     */
    public void setIconState(boolean isAdded) {
        bookmarkIconView.setVisibility(isAdded ? INVISIBLE : VISIBLE);
        bookmarkIconView.setImageResource(isAdded ?
                R.mipmap.lib_reader_header_bookmark_add_icon
                : R.mipmap.lib_reader_header_bookmark_unadd_icon);
    }

    /**
     * Text half of setBookmarkState, for the pulling phase.
     */
    public void setPullText(boolean isAdd) {
        tipsTextView.setText(isAdd ? getContext().getResources().getString(R.string.lib_reader_pull_down_delete_bookmark) :
                getContext().getResources().getString(R.string.lib_reader_pull_down_add_bookmark));
    }

    /**
     * Release-phase prompt; true means letting go will delete, false that it will add.
     */
    public void setReleaseText(boolean isAdd) {
        tipsTextView.setText(isAdd ? getContext().getResources().getString(R.string.lib_reader_release_delete_bookmark) :
                getContext().getResources().getString(R.string.lib_reader_release_add_bookmark));
    }

    public void setTheme(int theme) {
        // Theme value 3 selects night colours; every other value selects day colours.
        if (theme == 3) {
            setNightTheme();
        } else {
            setDayTheme();
        }
    }

    private void setNightTheme() {
        // Because setBackgroundColor is overridden below to do nothing, only the text colour call
        // here has an effect.
        setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color_night));
        tipsTextView.setTextColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_text_color_night));
    }

    private void setDayTheme() {
        setBackgroundColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_background_color));
        tipsTextView.setTextColor(getContext().getResources().getColor(R.color.lib_reader_pull_down_bookmark_text_color));
    }

    /**
     * Returns the header to the not-added look: the unadded icon visible and the add prompt.
     */
    public void resetState() {
        setBookmarkState(false);
    }

    public void setTextColor(int color) {
        tipsTextView.setTextColor(color);
    }

    // 忽略背景色设置
    @Override
    public void setBackgroundColor(int color) {
    }
}
