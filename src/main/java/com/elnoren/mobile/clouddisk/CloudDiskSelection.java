/*
 * Plain holder pairing one chosen CloudDiskFile1 with a list of them. Both fields start null, and
 * the getters return the stored references, not copies.
 */
package com.elnoren.mobile.clouddisk;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import java.util.List;

public class CloudDiskSelection {
    private CloudDiskFile1 selectedFile;
    private List<CloudDiskFile1> files;
    public CloudDiskFile1 getSelectedFile() {
        return selectedFile;
    }
    public void setSelectedFile(CloudDiskFile1 selectedFile) {
        this.selectedFile = selectedFile;
    }
    public List<CloudDiskFile1> getFiles() {
        return files;
    }
    public void setFiles(List<CloudDiskFile1> files) {
        this.files = files;
    }
}
