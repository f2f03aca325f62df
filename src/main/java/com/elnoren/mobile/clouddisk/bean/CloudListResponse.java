package com.elnoren.mobile.clouddisk.bean;

import java.util.List;

/**
 * A cloud disk list reply: the id of the listed folder and one page of its entries.
 */
public class CloudListResponse extends CloudBaseResponse {
    /**
     * data may be null; callers check it before use.
     */
    private String curDir;
    private List<CloudDiskFile1> data;

    public String getCurDir() {
        return curDir;
    }

    public List<CloudDiskFile1> getData() {
        return data;
    }
}
