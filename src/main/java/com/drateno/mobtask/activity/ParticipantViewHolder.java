/*
 * Holds a participant row's child views so that ParticipantListAdapter.getView can rebind a
 * recycled row without findViewById; adapter keeps the adapter that created the holder.
 */
package com.drateno.mobtask.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.mobtask.view.CheckableLinearLayout;

public final class ParticipantViewHolder {
	public TextView label;

	public TextView name;

	public ImageView uncheckedIcon;

	public ImageView checkedIcon;

	public CheckableLinearLayout checkBox;

	public ImageView avatar;

	final ParticipantListAdapter adapter;

	public ParticipantViewHolder(
			ParticipantListAdapter participantListAdapter) {
		adapter = participantListAdapter;
	}
}
