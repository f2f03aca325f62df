package com.elnoren.mobile.resource;

/**
 * Content of a note resource (cataid 100000021): the note's id and its author.
 */
public class ResNote {

    private String cid;
    /**
     * Both fields stay null unless filled from the note content.
     */
    private String createrId;

    public String getCid() {
        return cid;
    }

    public String getCreaterId() {
        return createrId;
    }
}
