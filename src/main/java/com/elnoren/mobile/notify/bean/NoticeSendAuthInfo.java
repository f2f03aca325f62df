package com.elnoren.mobile.notify.bean;

/**
 * The user's right to send reminders with a notice: 1 where the email, sms or voice reminder may
 * be set, 0 where not.
 */
public class NoticeSendAuthInfo {
    private int showEmailRemindSet;
    private int showSmsRemindSet;
    private int showVoiceRemindSet;

    public int getShowEmailRemindSet() {
        return showEmailRemindSet;
    }

    public int getShowSmsRemindSet() {
        return showSmsRemindSet;
    }

    public int getShowVoiceRemindSet() {
        return showVoiceRemindSet;
    }

    /** Whether any of the three reminders may be set. */
    public boolean isShowRemindSet() {
        // Any nonzero value counts as allowed, not only 1. This is false only when all three are
        // 0.
        return showEmailRemindSet != 0 || showSmsRemindSet != 0 || showVoiceRemindSet != 0;
    }
}
