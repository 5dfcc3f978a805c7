/*
 * Row item that the adapter lays out as a full-width header.
 */
package com.fenrenix.webeecam.adapter;

public class HeaderItem extends ListItem {

    public HeaderItem(String title) {
        super(title);
    }

    // header view type
    @Override
    public int getViewType() {
        return 0;
    }
}
