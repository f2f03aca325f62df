package com.elnoren.mobile.webapp;

/**
 * One tool of a web page's bottom attach bar: its name (a ToolType) and how it shows and opens.
 */
public class BottomTool {

    public enum ToolType {
        cx_image, cx_camera, cx_video, cx_note, cx_subscribe, cx_cloud, cx_file, cx_record, cx_group,
        cx_organization_chat, cx_copy_link, cx_chapter, cx_web
    }

    /**
     * A plain string, not a ToolType, so a name outside the enum is kept as given.
     */
    private String name;
    /**
     * May be null; the popup then uses the name as the button text.
     */
    private ToolInfo info;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ToolInfo getInfo() {
        return info;
    }

    public void setInfo(ToolInfo info) {
        this.info = info;
    }
}
