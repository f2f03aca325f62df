package com.elnoren.mobile.resource.dao;

/**
 * Columns of the resource table (created by AppDbHelper) that ResourceDao2 reads.
 */
public class ResourceColumns {

    /**
     * Readers that take cursor values by index depend on this column order.
     */
    public static final String[] PROJECTION = {"owner", "unitId", "cataId", "cataName", "key",
            "folderId", "content", "resOrder", "topSign", "_flag"};
}
