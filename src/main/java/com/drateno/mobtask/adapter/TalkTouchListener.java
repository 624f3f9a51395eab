/*
 * On each finger lift over the chat list, hides the keyboard and closes the emoji grid and tool
 * panel; returning false lets the list still scroll and handle taps itself.
 */
package com.drateno.mobtask.adapter;

import android.view.MotionEvent;
import android.view.View;

import com.drateno.mobtask.util.AppUtils;

final class TalkTouchListener implements View.OnTouchListener {
	final TalkFragment fragment;

	TalkTouchListener(TalkFragment talkFragment) {
		fragment = talkFragment;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			AppUtils.hideSoftInput(fragment.getActivity(), 0L);
			fragment.closePanels();
		}
		return false;
	}
}
