/*
 * Keeps a contact row's header, name and check views; the adapter stores it as the row's tag so
 * recycled rows skip findViewById.
 */
package com.drateno.mobtask.activity;

import android.widget.TextView;

import com.drateno.mobtask.view.CheckableLinearLayout;

public final class ContactViewHolder {
	final FriendContactsAdapter adapter;
	public TextView sectionText;
	public TextView nameText;
	public CheckableLinearLayout checkBox;
		
	public ContactViewHolder(FriendContactsAdapter contactsadapter) {
		adapter = contactsadapter;
	}
}
