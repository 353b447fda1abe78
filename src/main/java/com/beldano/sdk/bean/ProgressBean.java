/*
 * Download record whose fields are public and also have getters and setters, so callers may use
 * either; isFirstLocal has no accessor.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

/**
 * Progress of a file download, as kept in the download database.
 */
public class ProgressBean implements Serializable {
    public String fileName;
    public String path;
    //总大小（字节）
    public long size;
    //已下载（字节）
    public long progress;
    //进度来自本地记录（续传）
    public boolean isFirstLocal;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Downloaded bytes; dividing by getSize gives the share done, e.g. 512 of 2048 bytes is 25%.
     * Nothing here keeps progress at or below size.
     */
    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }
}
