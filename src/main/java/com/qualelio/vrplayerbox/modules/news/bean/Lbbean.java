/*
 * Holds one news item as plain fields that are read and written through getters and setters. The
 * fields are an identifier, title, source, description, publish time, display type, an HTML5 link,
 * a list of image strings and an open type. The accessors use underscore names such as getPub_time
 * and getOpen_type while the fields are camel case, so anything that maps this class by accessor
 * names sees the underscore forms. No checks run on any value, and the list passed in is kept as
 * the same object the caller holds.
 */
package com.qualelio.vrplayerbox.modules.news.bean;

import java.util.List;

public class Lbbean {

    private String id;
    private String title;
    private String src;
    private String desc;
    private String pubTime;
    private String showType;
    private String h5Link;  // 资讯HTML5连接

    private List<String> listImages;
    //打开类型
    private  String openType;
    public Lbbean() {
        super();
    }

    /**
     * Leaves openType null; of the constructors, only the nine-argument one below sets it.
     */
    public Lbbean(String id, String title, String src, String desc, String pubTime,
	        String showType, String h5Link, List<String> listImages) {
	    super();
	    this.id = id;
	    this.title = title;
	    this.src = src;
	    this.desc = desc;
	    this.pubTime = pubTime;
	    this.showType = showType;
	    this.h5Link = h5Link;
	    this.listImages = listImages;
    }
    
    
    public Lbbean(String id, String title, String src, String desc, String pubTime,
            String showType, String h5Link, List<String> listImages,
            String openType) {
        super();
        this.id = id;
        this.title = title;
        this.src = src;
        this.desc = desc;
        this.pubTime = pubTime;
        this.showType = showType;
        this.h5Link = h5Link;
        this.listImages = listImages;
        this.openType = openType;
    }

    /**
     * Exposes openType under the name open_type, matching the other underscore-style accessors.
     */
    public String getOpen_type() {
        return openType;
    }

    public void setOpen_type(String openType) {
        this.openType = openType;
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

  

    /**
     * Returns the stored list object itself, so changes made through it show up in this item.
     */
    public List<String> getListimages() {
        return listImages;
    }

    public void setListimages(List<String> listimages) {
        this.listImages = listimages;
    }


}
