package com.fenrenix.webeecam.adapter;

import android.graphics.drawable.Drawable;

/**
 * The object containing spinner list item view attributes
 */
public class SpinnerItem extends ListItem {

    public SpinnerItem(int fps, int size , Drawable icon){
        super(fps,size, icon);
    }

    // spinner view type
    @Override
    public int getViewType() {
        // View type 2 selects the FPS spinner layout and bindFpsItem.
        return 2;
    }
}
