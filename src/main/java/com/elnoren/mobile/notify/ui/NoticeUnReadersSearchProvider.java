package com.elnoren.mobile.notify.ui;

/**
 * The results of NoticeUnReadersSearchActivity: the receivers of the notice in the extras
 * ("notice", "read" false) whose name matches the keyword, as ReadersFragment lists them.
 */
public class NoticeUnReadersSearchProvider extends ReadersFragment {
}
