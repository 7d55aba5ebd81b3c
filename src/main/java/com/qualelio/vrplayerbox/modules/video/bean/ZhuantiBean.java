/*
 * Holds an id, a description, a main image string and a name, filled by the constructor or by
 * setters with no validation.
 */
package com.qualelio.vrplayerbox.modules.video.bean;

public class ZhuantiBean {

    private int id;
    private String desc;
    private String mainImg;
    private String name;

    /**
     * Leaves id at 0 and the three strings null.
     */
    public ZhuantiBean() {
    }

    /**
     * Arguments come in the order id, desc, main_img, name; the three Strings can be swapped
     * without a compile error.
     */
    public ZhuantiBean(int id, String desc, String main_img, String name) {
        this.id = id;
        this.desc = desc;
        this.mainImg = main_img;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Accessors use the main_img spelling, while the field is mainImg.
     */
    public String getMain_img() {
        return mainImg;
    }

    public void setMain_img(String main_img) {
        this.mainImg = main_img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
