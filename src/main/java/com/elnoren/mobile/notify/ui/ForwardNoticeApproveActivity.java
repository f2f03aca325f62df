package com.elnoren.mobile.notify.ui;

/**
 * Passes an approval on to other approvers: the notice composer in its forward mode (the intent
 * carries the approval as "replyNotice", its title, the cc persons and the remark).
 */
public class ForwardNoticeApproveActivity extends CreateNoticeActivity2 {
}
