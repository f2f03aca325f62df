package com.elnoren.mobile.group;

import com.elnoren.mobile.group.ui.TopicOpenedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the other topic lists that a topic's praise state changed, so they copy the new counts.
 */
public class TopicPraiseNotifier {
    private static TopicPraiseNotifier instance;

    /**
     * Synchronized so that two threads asking at the same time still get one instance.
     */
    public static synchronized TopicPraiseNotifier getInstance() {
        if (instance == null) {
            instance = new TopicPraiseNotifier();
        }
        return instance;
    }

    /**
     * The event reaches only subscribers registered on EventBus.getDefault().
     */
    public void notifyPraising(boolean praising, NotifyFrom from, Topic topic) {
        EventBus.getDefault().post(new TopicOpenedEvent(topic, false));
    }

    public void notifyPraised(Topic topic, NotifyFrom from) {
        EventBus.getDefault().post(new TopicOpenedEvent(topic, false));
    }
}
