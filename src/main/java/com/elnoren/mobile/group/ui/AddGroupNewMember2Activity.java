package com.elnoren.mobile.group.ui;

/**
 * The add-group-member screen (not in the checkout). Pickers it starts get this code under the
 * extra "AddGroupNewMember2Activity" and then hand the selection back through
 * ContactSelectionHolder.
 */
public final class AddGroupNewMember2Activity {

    /**
     * Pickers receive this value under the "AddGroupNewMember2Activity" extra; compare against it
     * to tell that a pick came from adding members.
     */
    public static final int REQUEST_FROM_ADD_MEMBER = 1;

    private AddGroupNewMember2Activity() {
    }
}
