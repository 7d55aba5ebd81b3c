/*
 * Holds one content module: its type, name, aspect ratio and size, a list of ChoiceVideoBean
 * entries, a tag id, and a head video with two head description strings. The constructor fills
 * every field at once and the setters replace single fields later. No value is checked, copied or
 * defaulted, so the getters return exactly what the caller passed, null included.
 */
package com.qualelio.vrplayerbox.modules.video.bean;

import java.util.List;

public class ChoiceVideoListBean {

    private String moduleType;
    private String moduleName;
    private String aspectRatio;
    private int moduleSize;
    /**
     * Stored by reference, so later changes the caller makes to this list show through
     * getChoiceVideoBeenList.
     */
    private List<ChoiceVideoBean> choiceVideoBeenList;
    private String tagId;
    private ChoiceVideoBean headVideo;
    private String headDescript;
    private String headDes2;

    /**
     * Argument order differs from field order: tagId comes eighth, after headDescript, and
     * headDes2 comes last. Since headDescript, tagId and headDes2 are all Strings in a row,
     * swapping two of them compiles and silently stores values in the wrong fields.
     */
    public ChoiceVideoListBean(String moduleType, String moduleName, String aspectRatio, int moduleSize, List<ChoiceVideoBean> choiceVideoBeenList, ChoiceVideoBean headVideo, String headDescript,String tagId,String headDes2) {
        this.moduleType = moduleType;
        this.moduleName = moduleName;
        this.aspectRatio = aspectRatio;
        this.moduleSize = moduleSize;
        this.choiceVideoBeenList = choiceVideoBeenList;
        this.headVideo = headVideo;
        this.headDescript = headDescript;
        this.tagId = tagId;
        this.headDes2 = headDes2;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String module_type) {
        this.moduleType = module_type;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String module_name) {
        this.moduleName = module_name;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(String aspect_ratio) {
        this.aspectRatio = aspect_ratio;
    }

    public int getModuleSize() {
        return moduleSize;
    }

    public void setModuleSize(int module_size) {
        this.moduleSize = module_size;
    }

    public List<ChoiceVideoBean> getChoiceVideoBeenList() {
        return choiceVideoBeenList;
    }

    public void setChoiceVideoBeenList(List<ChoiceVideoBean> choice_video_beenlist) {
        this.choiceVideoBeenList = choice_video_beenlist;
    }

    public ChoiceVideoBean getHeadVideo() {
        return headVideo;
    }

    public void setHeadVideo(ChoiceVideoBean headVideo) {
        this.headVideo = headVideo;
    }

    public String getHeadDescript() {
        return headDescript;
    }

    public void setHeadDescript(String headDescript) {
        this.headDescript = headDescript;
    }

    /**
     * tagId is reached only through getTag_id and setTag_id; there is no camelCase getTagId.
     */
    public String getTag_id() {
        return tagId;
    }

    public void setTag_id(String tag_id) {
        this.tagId = tag_id;
    }

    public String getHeadDes2() {
        return headDes2;
    }

    public void setHeadDes2(String headDes2) {
        this.headDes2 = headDes2;
    }
}
