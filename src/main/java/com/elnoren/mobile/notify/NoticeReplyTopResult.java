package com.elnoren.mobile.notify;

/**
 * The "data" of a pin/unpin answer for a notice reply; the caller only reads the result code.
 */
public class NoticeReplyTopResult {
}
