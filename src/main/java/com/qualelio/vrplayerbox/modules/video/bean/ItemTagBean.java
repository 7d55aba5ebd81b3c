/*
 * A tag stored as a CategoryBean, so getCategory returns the tag name.
 */
package com.qualelio.vrplayerbox.modules.video.bean;

/**
 * 旧版分类下的标签（subscribed_cates 的 tags.show/normal：id、tagname）；标签列表页按分类读取它。
 */
public class ItemTagBean extends CategoryBean {
    public ItemTagBean(String id, String tagname) {
        super(id, tagname);
    }
}
