/*
 * Holds the values the page engine lays out and draws with, in one mutable object that copy
 * duplicates field by field. isLayoutChanged picks out the values whose change means the pages
 * must be counted again, and equals adds the drawing-only values to those. The static colour
 * helpers map a background style to its resource colours. Several getters are aliases that return
 * the same field.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.graphics.Rect;

import com.elnoren.reader.R;

/**
 * What the page engine lays out and draws with: the page size and its text area, text level
 * (font size), fonts, background style (0 to 2 day styles, 3 night) and its colours, and the
 * screen brightness.
 */
public class ReaderSettings {

    /**
     * The one style that selects the night text and background colours, and NaviView's night
     * background.
     */
    public static final int STYLE_NIGHT = 3;

    private String fontIdZh;
    private String fontIdEn;
    private int backgroundStyle;
    private int textColor;
    private int backgroundColor;
    private int textLevel;
    private int brightness;
    private float density = 1f;
    /**
     * Page size in pixels; 0 until set, and PageRepository refuses to draw a page while either
     * dimension is 0 or less.
     */
    private int width;
    private int height;
    /**
     * Must stay non-null, because copy and equals dereference it.
     */
    private Rect padding = new Rect();

    public ReaderSettings copy() {
        ReaderSettings copy = new ReaderSettings();
        copy.fontIdZh = fontIdZh;
        copy.fontIdEn = fontIdEn;
        copy.backgroundStyle = backgroundStyle;
        copy.textColor = textColor;
        copy.backgroundColor = backgroundColor;
        copy.textLevel = textLevel;
        copy.brightness = brightness;
        copy.density = density;
        copy.width = width;
        copy.height = height;
        // A new Rect, so changing the copy's margins leaves this object's margins alone; every
        // other field is a primitive or a String.
        copy.padding = new Rect(padding);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ReaderSettings)) {
            return false;
        }
        ReaderSettings other = (ReaderSettings) o;
        // Compares all eleven fields: the five layout fields through isLayoutChanged, and the
        // other six here.
        return !isLayoutChanged(this, other) && backgroundStyle == other.backgroundStyle
                && textColor == other.textColor && backgroundColor == other.backgroundColor
                && brightness == other.brightness && density == other.density && padding.equals(other.padding);
    }

    /** True when the pages must be counted again: text level, fonts or page size differ. */
    public static boolean isLayoutChanged(ReaderSettings oldSettings, ReaderSettings newSettings) {
        if (oldSettings == null || newSettings == null) {
            // Both null counts as unchanged; exactly one null counts as changed.
            return oldSettings != newSettings;
        }
        // Padding, density, colours, style and brightness do not count here, so switching to night
        // style keeps the counted pages, while a text level going from 3 to 4 means they are
        // counted again.
        return oldSettings.textLevel != newSettings.textLevel
                || !equal(oldSettings.fontIdZh, newSettings.fontIdZh)
                || !equal(oldSettings.fontIdEn, newSettings.fontIdEn)
                || oldSettings.width != newSettings.width
                || oldSettings.height != newSettings.height;
    }

    private static boolean equal(String a, String b) {
        // Null-safe string equality, in which two nulls are equal.
        return a == null ? b == null : a.equals(b);
    }

    public static int getTextColor(Context context, int style) {
        // Night text colour for STYLE_NIGHT only; every other style, in range or not, gets the day
        // text colour.
        return context.getResources().getColor(style == STYLE_NIGHT
                ? R.color.lib_reader_page_text_night : R.color.lib_reader_page_text);
    }

    public static int getBackgroundColor(Context context, int style) {
        int color;
        // Styles 1, 2 and 3 have their own backgrounds; 0 and any other value fall to the default,
        // e.g. style 7 gives the plain day background.
        switch (style) {
            case 1:
                color = R.color.lib_reader_page_background_1;
                break;
            case 2:
                color = R.color.lib_reader_page_background_2;
                break;
            case STYLE_NIGHT:
                color = R.color.lib_reader_page_background_night;
                break;
            default:
                color = R.color.lib_reader_page_background;
                break;
        }
        return context.getResources().getColor(color);
    }

    public String getFontIdZh() {
        return fontIdZh;
    }

    public void setFontIdZh(String fontIdZh) {
        this.fontIdZh = fontIdZh;
    }

    public String getFontIdEn() {
        return fontIdEn;
    }

    public void setFontIdEn(String fontIdEn) {
        this.fontIdEn = fontIdEn;
    }

    /**
     * Aliases of getFontIdZh and getFontIdEn that return the same fields.
     */
    public String getZhFont() {
        return fontIdZh;
    }

    public String getEnFont() {
        return fontIdEn;
    }

    /** The chosen font's object id (the Chinese font's), null for the default font. */
    public String getFontObjectId() {
        return fontIdZh;
    }

    public int getBackgroundStyle() {
        return backgroundStyle;
    }

    public void setBackgroundStyle(int backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
    }

    /**
     * getStyle, getTheme, getPageTheme and getColorMode all return backgroundStyle, so
     * setBackgroundStyle changes what each of them reports.
     */
    public int getStyle() {
        return backgroundStyle;
    }

    public int getTheme() {
        return backgroundStyle;
    }

    public int getPageTheme() {
        return backgroundStyle;
    }

    public int getColorMode() {
        return backgroundStyle;
    }

    /** The text colour marks and the colour panel are drawn in. */
    public int getThemeColor() {
        return textColor;
    }

    /**
     * Same value as getThemeColor; PageRepository draws the page text with it.
     */
    public int getForegroundColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getTextLevel() {
        return textLevel;
    }

    public void setTextLevel(int textLevel) {
        this.textLevel = textLevel;
    }

    /** The text level is the font size. */
    public int getFontSize() {
        return textLevel;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** The text area's edges in the page (absolute, not insets). */
    public Rect getMargins() {
        // Returns the stored Rect itself, so a caller that changes it changes these settings and
        // what equals compares.
        return padding;
    }

    public void setPadding(Rect padding) {
        // Kept as given, not copied, so later changes to the caller's Rect show up here.
        this.padding = padding;
    }

    /** The engine's first-line offset: none. */
    public int getOffset() {
        return 0;
    }
}
