/*
 * Base row item with one constructor per row kind: a header title, a grid icon with group and
 * size, or an fps value with size and icon. Fields a constructor does not set keep their defaults,
 * and the adapter's checks rely on these.
 */
package com.fenrenix.webeecam.adapter;

import android.graphics.drawable.Drawable;

/**
 * Abstract class for custom list item builder
 */

public abstract class ListItem {
    /**
     * The one-character default lets highlightGroup tell image items from headers by title length.
     */
    private String title = " ";
    /**
     * -1 marks items built without an fps value.
     */
    private int fps = -1;
    private Drawable icon;
    private int group;
    private int size;

    public ListItem(String _title){
        title = _title;
    }

    public ListItem(Drawable _img, int grp, int size){
        icon = _img;
        group = grp;
        this.size = size;
    }

    public ListItem(int fps, int size, Drawable _img){
        icon = _img;
        this.fps = fps;
        this.size = size;
    }

    public int getGroup(){ return group; }

    public int getSize(){ return size; }

    public abstract int getViewType();

    public Drawable getIcon(){
        return icon;
    }

    public String getTitle(){
        return title;
    }

    public int getFps(){
        return fps;
    }
}
