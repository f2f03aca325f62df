package com.elnoren.fanya.common.model;

import java.io.Serializable;

/**
 * A chapter or section of a course.
 */
public class Knowledge implements Serializable {

    /**
     * Course parcels its chapterList by Java serialization, so these fields are that serialized
     * form.
     */
    public String id;
    public String name;
    public String label;
}
