/*
 * A plain data holder for one local video or image entry, with public and package-private fields
 * behind getters and setters. FileUtil fills it from MediaStore rows, and the video flag tells the
 * two kinds apart.
 */
package com.qualelio.vrplayerbox.modules.video;

public class LocalFile {

    /**
     * In entries built by FileUtil, this field holds the media file's own path for both videos and
     * images, while path and thumbUrl are left unset there.
     */
    public String imgUrl;

    String name;

    public String thumbUrl;

    public String path;

    public boolean video;

    long size;

    long duration;

    long date;

    public String getImgurl() {
        return imgUrl;
    }

    public void setImgurl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getThumurl() {
        return thumbUrl;
    }

    public void setThumurl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
