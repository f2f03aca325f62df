package com.elnoren.mobile.notify.bean;

import java.io.Serializable;
import java.util.List;

/**
 * What the composer returns in topic editor mode ("EDResult"): the title, the text and the URLs of
 * the uploaded images.
 */
public class EditorDiscussionResult implements Serializable {
    /**
     * Only public fields. Being Serializable, the whole result can travel as an Intent extra.
     */
    public String title;
    public String detail;
    public List<String> images;
}
