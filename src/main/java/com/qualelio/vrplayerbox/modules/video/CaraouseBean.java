/*
 * Holds one carousel item as five strings and can be passed in a Parcel between Android
 * components. The public constructor stores its last argument as the url or as the tag id,
 * depending on the type. writeToParcel and the Parcel constructor must read and write the fields
 * in the same order, or the values land in the wrong fields.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.os.Parcel;
import android.os.Parcelable;

public class CaraouseBean implements Parcelable {
    private String title;
    private String type;
    private String poster;
    private String url;
    private String tag_id;

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected CaraouseBean(Parcel in) {
        this.title = in.readString();
        this.type = in.readString();
        this.poster = in.readString();
        this.url = in.readString();
        this.tag_id = in.readString();
    }

    // The last value is stored as the url for links and as the tag id for video lists and infos
    public CaraouseBean(String title, String type, String poster, String tag_id) {
        this.title = title;
        this.type = type;
        this.poster = poster;
        // A null type throws here. For a type other than these three, both url and tag_id stay
        // null. Example: type "video_list" with "42" sets tag_id to "42" and leaves url null.
        if (type.equals("link")) {
            this.url = tag_id;
        } else if (type.equals("video_list")) {
            this.tag_id = tag_id;
        } else if (type.equals("video_info")) {
            this.tag_id = tag_id;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: title, type, poster, url, tag_id. It must match the Parcel constructor.
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(poster);
        dest.writeString(url);
        dest.writeString(tag_id);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild items and arrays from a Parcel.
     */
    public static final Creator<CaraouseBean> CREATOR = new Creator<CaraouseBean>() {
        @Override
        public CaraouseBean createFromParcel(Parcel in) {
            return new CaraouseBean(in);
        }

        @Override
        public CaraouseBean[] newArray(int size) {
            return new CaraouseBean[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }
}
