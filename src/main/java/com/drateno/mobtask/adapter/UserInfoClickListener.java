/*
 * Opens the user's own profile screen when the avatar in one of their outgoing rows is tapped. It
 * hides the soft keyboard first and passes no extras.
 */
package com.drateno.mobtask.adapter;

import android.view.View;

import com.drateno.mobtask.util.AppUtils;

final class UserInfoClickListener implements View.OnClickListener {
	final TalkListAdapter adapter;
	UserInfoClickListener(TalkListAdapter adapter) {
		this.adapter=adapter;
	}
	public final void onClick(View view) {
		AppUtils.hideSoftInput(adapter.owner.getActivity(), 200L);
		android.content.Intent intent = new android.content.Intent(adapter.owner.getActivity(), com.drateno.mobtask.activity.UserinfoActivity.class);

		adapter.owner.getActivity().startActivity(intent);
	}
}
