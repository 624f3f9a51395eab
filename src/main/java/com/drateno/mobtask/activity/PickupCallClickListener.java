package com.drateno.mobtask.activity;

import android.view.View;

import com.drateno.mobtask.model.Participant;

/**
 * Click call item listener
 *
 */
final class PickupCallClickListener implements View.OnClickListener {
	final PickupContactAdapter adapter;
	final Participant contact;
	
	PickupCallClickListener(final PickupContactAdapter adapter, final Participant contact) {
		this.adapter = adapter;
		this.contact = contact;
	}

	@Override
	public final void onClick(View v) {
		// Asks first, then dials the number in the contact's account.
		PickupContactActivity.showConfirmDialog(adapter.activity, contact.account);
	}
}
