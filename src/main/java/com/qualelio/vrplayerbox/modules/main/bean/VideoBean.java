/*
 * Holds one video's name, file path and display size, plus two UI fields: the select flag and a
 * transfer percent. It is Serializable so a list of them can travel as an Intent extra to
 * TransmissionActivity.
 */
package com.qualelio.vrplayerbox.modules.main.bean;

import java.io.Serializable;

/**
 * 本地视频 / 传输中的视频：名字、路径、大小、是否选中、传输进度
 */
public class VideoBean implements Serializable {
    private String name;
    private String path;
    private String size;
    private boolean select;
    private int currentProcess;

    public VideoBean() {
    }

    public VideoBean(String name, String path, String size) {
        this.name = name;
        this.path = path;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** 视频文件路径 */
    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getCurrentProcess() {
        return currentProcess;
    }

    /**
     * TransmissionActivity sets this to a percent from 0 to 100.
     */
    public void setCurrentProcess(int currentProcess) {
        this.currentProcess = currentProcess;
    }
}
