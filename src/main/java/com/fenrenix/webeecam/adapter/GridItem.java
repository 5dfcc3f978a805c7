package com.fenrenix.webeecam.adapter;

import android.graphics.drawable.Drawable;

/**
 * The object containing grid item view attributes
 */
public class GridItem extends ListItem {


	public GridItem(Drawable icon, int group, int size) {
		super(icon, group, size);
	}

	// image view type
	@Override
	public int getViewType() {
		// View type 1 selects the grid image layout and bindImageItem.
		return 1;
	}
}
