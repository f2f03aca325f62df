package com.elnoren.mobile.fanya;

/**
 * The footer listener of HeaderFooterAdapter, as the class screens name it.
 */
public interface OnFooterClickListener extends HeaderFooterAdapter.OnFooterClickListener {
}
