/*
 * Caches the child views of one invite row in the row's tag so getView can rebind a recycled row
 * without looking them up again.
 */
package com.drateno.mobtask.activity;

import android.widget.TextView;

import com.drateno.mobtask.view.CheckableLinearLayout;

/**
 * View cache holder
 *
 */
public final class InviteFriendViewHolder {
    
    public TextView nameView;  
    public TextView mobileView;
    public TextView sectionView;
    public CheckableLinearLayout checkBox;
    
    final InviteFriendAdapter adapter;
    
    public InviteFriendViewHolder(final InviteFriendAdapter adapter) {
		this.adapter = adapter;
	}
}
