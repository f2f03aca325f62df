/*
 * Holds the deleted Topic, fixed at construction, for receivers to read through getTopic.
 */
package com.elnoren.mobile.note.event;

import com.elnoren.mobile.group.Topic;

/**
 * A topic was deleted.
 */
public class TopicDeletedEvent {
    private Topic topic;

    public TopicDeletedEvent(Topic topic) {
        this.topic = topic;
    }

    public Topic getTopic() {
        return topic;
    }
}
