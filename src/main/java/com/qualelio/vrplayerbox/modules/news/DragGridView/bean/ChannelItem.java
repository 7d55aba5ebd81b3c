package com.qualelio.vrplayerbox.modules.news.DragGridView.bean;

import java.io.Serializable;

/**
 * One news channel: a row of table channel (SQLHelper). selected 1 = in the user's channels, 0 = other.
 */
public class ChannelItem implements Serializable {
    private final int id;
    private final String tagId;
    private final String name;
    private final int orderId;
    private final int selected;

    public ChannelItem(int id, String tagId, String name, int orderId, int selected) {
        this.id = id;
        this.tagId = tagId;
        this.name = name;
        this.orderId = orderId;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getTagId() {
        return tagId;
    }

    public String getName() {
        return name;
    }
}
