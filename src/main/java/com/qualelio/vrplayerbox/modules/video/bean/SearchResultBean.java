/*
 * A search hit that reuses CompileVideoBean's five fields and getters without adding any.
 */
package com.qualelio.vrplayerbox.modules.video.bean;

/**
 * 搜索结果里的一部影片（api/play/search op=do 的 data.data[]），与视频列表的视频同形。
 */
public class SearchResultBean extends CompileVideoBean {

    public SearchResultBean(String id, String title, String poster, String star, String quality) {
        super(id, title, poster, star, quality);
    }
}
