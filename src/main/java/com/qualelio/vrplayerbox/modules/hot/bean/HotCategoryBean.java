package com.qualelio.vrplayerbox.modules.hot.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 资讯分类：id（数字串）和名称
 */
public class HotCategoryBean implements Parcelable {
    private String id;
    private String category;

    public HotCategoryBean(String id, String category) {
        this.id = id;
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(category);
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
