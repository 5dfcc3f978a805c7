package com.fenrenix.webeecam.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The object containing item view attributes
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Binders look up child views by id on every bind.
     */
    public ItemViewHolder(View view) {
        super(view);
    }
}
