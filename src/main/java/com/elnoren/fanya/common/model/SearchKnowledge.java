package com.elnoren.fanya.common.model;

/**
 * A chapter hit of the course search; its id is a Knowledge id of the course.
 */
public class SearchKnowledge {

    /**
     * Find the chapter by matching this against Knowledge.id in the course's chapterList.
     */
    private String id;

    public String getId() {
        return id;
    }
}
