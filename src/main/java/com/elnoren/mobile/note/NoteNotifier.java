package com.elnoren.mobile.note;

import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.note.event.NoteOpenEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the other note lists that a note's praise state changed, so they copy the new counts.
 */
public class NoteNotifier {
    private static NoteNotifier instance;

    /**
     * synchronized so two threads cannot create two instances on first use.
     */
    public static synchronized NoteNotifier getInstance() {
        if (instance == null) {
            instance = new NoteNotifier();
        }
        return instance;
    }

    public void notifyPraising(boolean praising, NotifyFrom from, NoteInfo noteInfo) {
        // Both methods post the same event holding the note object, so receivers read the counts
        // straight from it.
        EventBus.getDefault().post(new NoteOpenEvent(noteInfo, false));
    }

    public void notifyPraised(NoteInfo noteInfo, NotifyFrom from) {
        EventBus.getDefault().post(new NoteOpenEvent(noteInfo, false));
    }
}
