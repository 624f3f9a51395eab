/*
 * Caches the name, section header, avatar, call icon and tag views of one pickup contact row so
 * getView can rebind a recycled row.
 */
package com.drateno.mobtask.activity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View cache holder
 *
 */
public final class PickupViewHolder {
    
    public TextView nameView;      
    public TextView sectionView;
    public ImageView avatarView;
    public ImageView callView;
    public TextView tagView;
    
    final PickupContactAdapter adapter;
    
    public PickupViewHolder(final PickupContactAdapter adapter) {
		this.adapter = adapter;
	}
}
