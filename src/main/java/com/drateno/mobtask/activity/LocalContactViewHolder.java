/*
 * Caches the child views of one local contact row in the row's tag, so getView can rebind a
 * recycled row without looking them up again.
 */
package com.drateno.mobtask.activity;

import android.widget.TextView;

import com.drateno.mobtask.view.CheckableLinearLayout;

/**
 * View cache holder
 *
 */
public final class LocalContactViewHolder {
    
    public TextView nameView;  
    public TextView mobileView;
    public TextView sectionView;
    public CheckableLinearLayout checkBox;
    
    final LocalContactAdapter adapter;
    
    public LocalContactViewHolder(final LocalContactAdapter adapter) {
		this.adapter = adapter;
	}
}
