package com.elnoren.mobile.group;

/**
 * Where a praise or reply change was made, passed along with the change notices.
 */
public enum NotifyFrom {
    /**
     * The only value; a receiver can compare the passed value with it.
     */
    TOPICBODY
}
