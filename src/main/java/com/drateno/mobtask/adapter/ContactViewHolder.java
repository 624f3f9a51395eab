/*
 * Holds the five views of one clist_item row, so ContactsAdapter.getView can rebind a recycled row
 * from its tag without repeating findViewById.
 */
package com.drateno.mobtask.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class ContactViewHolder {
    public TextView sectionView;

    public ImageView avatarView;

    public TextView nameView;

    public ImageView callView;

    public TextView inviterTag;

    final ContactsAdapter adapter;

    public ContactViewHolder(ContactsAdapter adapter) {
        this.adapter = adapter;
    }
}
