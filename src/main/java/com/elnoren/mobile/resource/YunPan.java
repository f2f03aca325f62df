/*
 * A plain data holder for one cloud disk entry, with no logic beyond field accessors.
 * ResourceUtils.parseContents builds it from a Resource's content JSON when the cataid is
 * 100000019, so the field names here have to match the keys of that JSON for the values to be
 * filled in.
 */
package com.elnoren.mobile.resource;

/**
 * A cloud disk file as it is stored in the content JSON of a cloud disk Resource.
 */
public class YunPan {
    private String id;
    private String objectId;
    private String name;
    private String puid;
    private String resid;
    private String parentPath;
    private String filetype;
    private String suffix;
    private String crc;
    /**
     * The size is kept as text, just as it arrives. Code that compares or adds sizes must parse it
     * first, and it is null when the JSON has no such key.
     */
    private String size;
    /**
     * This is a primitive, so an entry whose JSON lacks the key reads as false rather than null.
     */
    private boolean isfile;
    private String thumbnail;
    private String downPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * The accessor is named after the field rather than in the isIsfile form, so callers use this
     * name.
     */
    public boolean isfile() {
        return isfile;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDownPath() {
        return downPath;
    }
}
