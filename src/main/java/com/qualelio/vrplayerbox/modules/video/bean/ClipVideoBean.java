/*
 * Holds one short video together with its uploader details and viewer state. It travels as a
 * Parcelable: writeToParcel writes the 14 fields in a fixed order, and CREATOR reads them back in
 * that same order. The like and comment counts and the like and favorite flags have setters, so a
 * screen can update them after a user action.
 */
package com.qualelio.vrplayerbox.modules.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 微视（短视频）条目，界面间通过 "clipVideoBean" 传递
 */
public class ClipVideoBean implements Parcelable {
    /**
     * Has no getter, but still goes through the parcel.
     */
    private int adShow;
    private String id;
    private String title;
    private String poster;
    /**
     * A boxed Long, so it can be null here; the parcel cannot carry that null.
     */
    private Long duration;
    /**
     * Counts are kept as strings, so setLikeNum and setCommentNum take already-formatted text.
     */
    private String likeNum;
    private String commentNum;
    private String link;
    private int isLike;
    private int isFavorite;
    private int uploaderId;
    private String uploaderPoster;
    private String uploaderName;
    private int playNum;

    public ClipVideoBean(int adShow, String id, String title, String poster, Long duration, String likeNum, String commentNum, String link,
                         int isLike, int isFavorite, int uploaderId, String uploaderPoster, String uploaderName, int playNum) {
        this.adShow = adShow;
        this.id = id;
        this.title = title;
        this.poster = poster;
        this.duration = duration;
        this.likeNum = likeNum;
        this.commentNum = commentNum;
        this.link = link;
        this.isLike = isLike;
        this.isFavorite = isFavorite;
        this.uploaderId = uploaderId;
        this.uploaderPoster = uploaderPoster;
        this.uploaderName = uploaderName;
        this.playNum = playNum;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPoster() {
        return poster;
    }

    public Long getDuration() {
        return duration;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getLink() {
        return link;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getUploader_id() {
        return uploaderId;
    }

    public String getUploader_poster() {
        return uploaderPoster;
    }

    public String getUploader_name() {
        return uploaderName;
    }

    public int getPlayTimes() {
        return playNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(adShow);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(poster);
        // A null duration is written as 0, so a round trip through a parcel returns 0, not null.
        dest.writeLong(duration == null ? 0 : duration);
        dest.writeString(likeNum);
        dest.writeString(commentNum);
        dest.writeString(link);
        dest.writeInt(isLike);
        dest.writeInt(isFavorite);
        dest.writeInt(uploaderId);
        dest.writeString(uploaderPoster);
        dest.writeString(uploaderName);
        dest.writeInt(playNum);
    }

    public static final Creator<ClipVideoBean> CREATOR = new Creator<ClipVideoBean>() {
        @Override
        public ClipVideoBean createFromParcel(Parcel in) {
            // Reads must follow the write order exactly: int, three strings, long, three strings,
            // three ints, two strings, int. The long from readLong is autoboxed into the Long
            // parameter.
            return new ClipVideoBean(in.readInt(), in.readString(), in.readString(), in.readString(), in.readLong(), in.readString(),
                    in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readString(), in.readInt());
        }

        @Override
        public ClipVideoBean[] newArray(int size) {
            return new ClipVideoBean[size];
        }
    };
}
