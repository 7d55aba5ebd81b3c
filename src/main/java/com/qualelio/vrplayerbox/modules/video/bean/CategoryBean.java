/*
 * Carries a category id and name, and can be passed as either a Parcelable or a Serializable.
 */
package com.qualelio.vrplayerbox.modules.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 影院分类（/api/play/category 的 id、category），作为 "tags" 参数传给分类页。
 */
public class CategoryBean implements Parcelable, Serializable {
    private final String id;
    private final String category;

    public CategoryBean(String id, String category) {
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
        // Returns 0 because the parcel holds only two strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, id then category, must match createFromParcel's read order.
        dest.writeString(id);
        dest.writeString(category);
    }

    public static final Creator<CategoryBean> CREATOR = new Creator<CategoryBean>() {
        @Override
        public CategoryBean createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString is the id. This
            // always builds a CategoryBean, even when an ItemTagBean was written.
            return new CategoryBean(in.readString(), in.readString());
        }

        @Override
        public CategoryBean[] newArray(int size) {
            return new CategoryBean[size];
        }
    };
}
