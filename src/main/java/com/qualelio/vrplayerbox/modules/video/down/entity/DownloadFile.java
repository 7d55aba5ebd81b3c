/*
 * Holds a file queued for download: display name, path, cover image path, VR format code and size.
 */
package com.qualelio.vrplayerbox.modules.video.down.entity;

/**
 * 一个待下载的文件：名称、地址、封面、VR 格式、大小（MB）
 */
public class DownloadFile {
    /**
     * The fields have no setters, so values are fixed after construction.
     */
    private String name;
    private String path;
    private String imgPath;
    private int vrFormat;
    private int size;

    public DownloadFile(String name, String path, String imgPath, int vrFormat, int size) {
        this.name = name;
        this.path = path;
        this.imgPath = imgPath;
        this.vrFormat = vrFormat;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getImg_path() {
        return imgPath;
    }

    public int getVr_format() {
        return vrFormat;
    }

    public int getVideoSize() {
        return size;
    }
}
