/*
 * Wraps a single file-name string with a getter and setter, so one mutable name can be passed
 * around and updated.
 */
package com.elnoren.mobile.clouddisk;

public class FileNameHolder {
    private String fileName;

    public FileNameHolder(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
