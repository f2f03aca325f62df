package com.elnoren.mobile.clouddisk.bean;

import java.util.List;

/**
 * The reply to saving files into the unit cloud: the files that could not be saved.
 */
public class UnitCloudSaveResponse extends CloudBaseResponse {
    /**
     * Holds only failures; a sent file missing from it was saved.
     */
    private List<SaveFailedResponse> data;

    public List<SaveFailedResponse> getData() {
        return data;
    }
}
