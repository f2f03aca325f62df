package com.elnoren.mobile.notify.ui;

/**
 * The results of NoticeOtherReadersSearchActivity: the receivers of the notice in the extras
 * ("notice", "read") whose name matches the keyword, as ReadersFragment lists them.
 */
public class OtherReadersSearchFragment extends ReadersFragment {
}
