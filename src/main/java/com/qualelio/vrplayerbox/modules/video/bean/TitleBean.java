/*
 * Holds a tag entry with an integer id, a tag name, a category image string and a list of
 * ItemTagBean entries. Fields are set either by the four-argument constructor or by setters after
 * the empty one, with no checks, and the list is kept by reference.
 */
package com.qualelio.vrplayerbox.modules.video.bean;

import java.util.List;

public class TitleBean {

    private int id;
    private String tagname;
    private String cateImg;
    private List<ItemTagBean> listItemTag;

    /**
     * Leaves id at 0 and the other fields null.
     */
    public TitleBean() {
    }

    public TitleBean(int id, String tagname, String cate_img, List<ItemTagBean> listItemTag) {
        this.id = id;
        this.tagname = tagname;
        this.cateImg = cate_img;
        this.listItemTag = listItemTag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }

    /**
     * The category image accessors use the cate_img spelling, while the field is cateImg.
     */
    public String getCate_img() {
        return cateImg;
    }

    public void setCate_img(String cate_img) {
        this.cateImg = cate_img;
    }

    public List<ItemTagBean> getListItemTag() {
        return listItemTag;
    }

    public void setListItemTag(List<ItemTagBean> listItemTag) {
        this.listItemTag = listItemTag;
    }
}
