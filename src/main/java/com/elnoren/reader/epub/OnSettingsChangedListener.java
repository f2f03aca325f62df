/*
 * Receives the reader settings after a change, as NaviView's drawer does.
 */
package com.elnoren.reader.epub;

public interface OnSettingsChangedListener {
    void onSettingsChanged(ReaderSettings settings);
}
