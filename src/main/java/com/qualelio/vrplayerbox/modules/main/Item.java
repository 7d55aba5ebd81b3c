/*
 * Plain holder of an int id, a title string and a Drawable icon, set through the three-argument
 * constructor or the setters. The no-argument constructor leaves id at 0 and title and icon null.
 */
package com.qualelio.vrplayerbox.modules.main;

import android.graphics.drawable.Drawable;

public class Item {
    private int id;
    private String title;
    private Drawable icon;

    public Item(){}

    public Item(int id, String title, Drawable icon){
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
