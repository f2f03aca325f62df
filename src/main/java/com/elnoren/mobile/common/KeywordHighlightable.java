package com.elnoren.mobile.common;

/**
 * A screen showing search results: its keyword is highlighted in the rows it shows.
 */
public interface KeywordHighlightable {
    String getKeyword();
}
