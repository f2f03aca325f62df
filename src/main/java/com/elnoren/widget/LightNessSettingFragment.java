package com.elnoren.widget;

/**
 * The EPUB bottom bar's lightness and page colour settings: the listener it tells of a chosen
 * read mode and colour.
 */
public class LightNessSettingFragment {

    public interface onColorSelectChanged {
        /**
         * readMode is 1 for night and 0 for the other colours. color is the chosen page colour.
         */
        void onColorSelectChanged(int readMode, int color);
    }
}
