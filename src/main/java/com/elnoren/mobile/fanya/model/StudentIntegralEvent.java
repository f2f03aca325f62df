package com.elnoren.mobile.fanya.model;

/**
 * Posted on the event bus when a student's points change elsewhere: content is JSON with "uid"
 * and "integral".
 */
public class StudentIntegralEvent {

    /**
     * Raw JSON text, and receivers parse it themselves.
     */
    public String content;

    public StudentIntegralEvent(String content) {
        this.content = content;
    }
}
