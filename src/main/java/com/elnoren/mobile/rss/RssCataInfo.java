package com.elnoren.mobile.rss;

import java.io.Serializable;

/**
 * A subscription category (video, audio...), handed to the content center screens as "cata".
 */
public class RssCataInfo implements Serializable {

    /**
     * No serialVersionUID is declared, so changing these fields changes the computed one and older
     * serialized copies stop reading.
     */
    private String cataId;
    private String cataName;
    private int resourceType;

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }
}
