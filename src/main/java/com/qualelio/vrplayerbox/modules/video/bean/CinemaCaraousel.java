/*
 * Describes one carousel entry with an id, title, image source, description, publish time, show
 * type, open type, H5 link and a list of image strings. Three constructors exist: an empty one,
 * one taking every field except the open type, and one taking every field; any field not passed
 * stays null. The image list can be reached both as the public field listImages and through
 * getListimages and setListimages, which read and write that same reference.
 */
package com.qualelio.vrplayerbox.modules.video.bean;

import java.util.List;

public class CinemaCaraousel {

    /**
     * Public, so code can assign it directly without setListimages; both routes share one list
     * reference.
     */
    public List<String> listImages;
    private String id;
    private String title;
    private String src;
    private String desc;
    private String pubTime;
    private String showType;
    private String openType;
    private String h5Link;

    /**
     * Leaves every field null, for callers that fill the object through setters.
     */
    public CinemaCaraousel() {
    }

    /**
     * Sets everything except openType, which stays null until setOpen_type is called.
     */
    public CinemaCaraousel(String id, String title, String src, String desc, String pub_time, String show_type, String h5_link, List<String> listImages) {
        this.id = id;
        this.title = title;
        this.src = src;
        this.desc = desc;
        this.pubTime = pub_time;
        this.showType = show_type;
        this.h5Link = h5_link;
        this.listImages = listImages;
    }

    /**
     * Same as the eight-argument form with open_type appended last; pub_time, show_type and
     * h5_link are adjacent Strings, so their order is kept only by hand.
     */
    public CinemaCaraousel(String id, String title, String src, String desc, String pub_time, String show_type, String h5_link, List<String> listImages, String open_type) {
        this.id = id;
        this.title = title;
        this.src = src;
        this.desc = desc;
        this.pubTime = pub_time;
        this.showType = show_type;
        this.h5Link = h5_link;
        this.listImages = listImages;
        this.openType = open_type;
    }

    /**
     * Accessors use underscore spellings (open_type, pub_time, show_type, h5_link) although the
     * fields are camelCase.
     */
    public String getOpen_type() {
        return openType;
    }

    public void setOpen_type(String open_type) {
        this.openType = open_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPub_time() {
        return pubTime;
    }

    public void setPub_time(String pub_time) {
        this.pubTime = pub_time;
    }

    public String getShow_type() {
        return showType;
    }

    public void setShow_type(String show_type) {
        this.showType = show_type;
    }

    public String getH5_link() {
        return h5Link;
    }

    public void setH5_link(String h5_link) {
        this.h5Link = h5_link;
    }

    public List<String> getListimages() {
        return listImages;
    }

    public void setListimages(List<String> listimages) {
        this.listImages = listimages;
    }
}
