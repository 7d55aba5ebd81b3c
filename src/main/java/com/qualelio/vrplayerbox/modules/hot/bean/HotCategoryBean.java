/*
 * Category with an id and a name that reuses CategoryBean's fields and parceling. Its CREATOR
 * rebuilds one from two strings read in order, id then name, and returns the subclass type.
 */
package com.qualelio.vrplayerbox.modules.hot.bean;

import android.os.Parcel;

import com.qualelio.vrplayerbox.modules.video.bean.CategoryBean;

/**
 * 资讯分类：id（数字串）和名称，与影院分类同形
 */
public class HotCategoryBean extends CategoryBean {

    public HotCategoryBean(String id, String category) {
        super(id, category);
    }

    public static final Creator<HotCategoryBean> CREATOR = new Creator<HotCategoryBean>() {
        @Override
        public HotCategoryBean createFromParcel(Parcel in) {
            return new HotCategoryBean(in.readString(), in.readString());
        }

        @Override
        public HotCategoryBean[] newArray(int size) {
            return new HotCategoryBean[size];
        }
    };
}
