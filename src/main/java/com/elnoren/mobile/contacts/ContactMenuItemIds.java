/*
 * Fixed arrays of menu item ids and sort-type titles for the contacts screens.
 */
package com.elnoren.mobile.contacts;

import com.elnoren.mobile.R;

public class ContactMenuItemIds {
    public static final int[] MENU_IDS_A = new int[]{
            R.id.action_manual_edit,
            R.id.action_manual_send,
            R.id.action_manual_view,
            R.id.action_manual_rank,
            R.id.action_manual_package,
            R.id.bnt_about
    };
    /**
     * Same ids and order as MENU_IDS_A, with action_manual_read inserted after action_manual_edit,
     * giving seven entries instead of six.
     */
    public static final int[] MENU_IDS_B = new int[]{
            R.id.action_manual_edit,
            R.id.action_manual_read,
            R.id.action_manual_send,
            R.id.action_manual_view,
            R.id.action_manual_rank,
            R.id.action_manual_package,
            R.id.bnt_about
    };
    /** Title shown for each sort type (0 letters, then the flower metrics). */
    public static final String[] TITLES = new String[]{
            "按字母排序", "被收藏量", "访问量", "笔记数", "收藏数", "阅读时长"
    };
}
