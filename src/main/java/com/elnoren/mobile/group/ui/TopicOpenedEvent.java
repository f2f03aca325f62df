package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.group.Topic;

/**
 * A topic was opened or its counters changed; refresh asks lists to fetch the whole topic again.
 */
public class TopicOpenedEvent {
    private Topic topic;
    private boolean refresh;

    /**
     * Both fields are set only here and never change afterwards.
     */
    public TopicOpenedEvent(Topic topic, boolean refresh) {
        this.topic = topic;
        this.refresh = refresh;
    }

    public Topic getTopic() {
        return topic;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
