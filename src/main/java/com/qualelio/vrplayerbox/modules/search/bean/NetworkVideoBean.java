/*
 * Holds one video entry as parsed by PullJson.getVideoList: type and referfrom come from each
 * outer element of the data array, while id, title, main_img, v_link and vr_format come from its
 * nested info object. The bean only stores those values and hands them back through getters and
 * setters, with no checks or conversions.
 */
package com.qualelio.vrplayerbox.modules.search.bean;

public class NetworkVideoBean {
    private String referfrom;
    private String id;
    private String title;
    private String main_img;
    private String v_link;
    private String type;
    private int vr_format;

    public int getVr_format() {
        return vr_format;
    }

    public void setVr_format(int vr_format) {
        this.vr_format = vr_format;
    }

    public NetworkVideoBean() {
    }

    /**
     * Parameter order differs from the JSON nesting: referfrom and id come first and type sits
     * sixth, just before vr_format, which is the order PullJson passes them in.
     */
    public NetworkVideoBean(String referfrom, String id, String title, String main_img, String v_link, String type, int vr_format) {
        this.referfrom = referfrom;
        this.id = id;
        this.title = title;
        this.main_img = main_img;
        this.v_link = v_link;
        this.type = type;
        this.vr_format = vr_format;
    }

    public String getReferfrom() {
        return referfrom;
    }

    public void setReferfrom(String referfrom) {
        this.referfrom = referfrom;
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

    public String getMain_img() {
        return main_img;
    }

    public void setMain_img(String main_img) {
        this.main_img = main_img;
    }

    public String getV_link() {
        return v_link;
    }

    public void setV_link(String v_link) {
        this.v_link = v_link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
