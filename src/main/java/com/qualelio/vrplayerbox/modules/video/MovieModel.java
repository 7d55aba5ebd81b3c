/*
 * Plain holder for a movie entry: name, size, url, duration and date are stored as given and
 * returned unchanged by matching getters and setters, with no checks or derived values.
 */
package com.qualelio.vrplayerbox.modules.video;

public class MovieModel {

    String name;
    long size;
    String url;
    long duration;
    long date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
}
