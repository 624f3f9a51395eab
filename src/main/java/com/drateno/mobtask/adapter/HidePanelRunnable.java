/*
 * Sets the fragment's tool panel to GONE; it is posted to run 200 ms after the slide-out animation
 * starts, as that animation ends.
 */
package com.drateno.mobtask.adapter;

import android.view.View;

final class HidePanelRunnable implements Runnable {
	final TalkFragment fragment;

	HidePanelRunnable(TalkFragment talkFragment) {
		fragment = talkFragment;
	}

	public final void run() {
		fragment.toolPanel.setVisibility(View.GONE);
	}
}
