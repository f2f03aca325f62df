package com.elnoren.fanya.common.model;

import java.io.Serializable;

/**
 * One card of a chapter: a page of the chapter's content, or the chapter's own description.
 */
public class Card implements Serializable {

    /**
     * These public fields are the serialized state, so renaming one changes that form.
     */
    public String id;
    public String knowledgeid;
    public String title;
    public String description;
}
