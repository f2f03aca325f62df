package com.elnoren.mobile.group;

/**
 * The "data" of a like/unlike answer for a reply; the caller only reads the result code.
 */
public class PraiseReplyResult {
}
