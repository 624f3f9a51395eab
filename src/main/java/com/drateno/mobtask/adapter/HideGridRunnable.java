/*
 * When run, sets the fragment's tool panel to GONE; TalkFragment posts it 100 ms after building
 * its view.
 */
package com.drateno.mobtask.adapter;

import android.view.View;

final class HideGridRunnable implements Runnable {
	final TalkFragment fragment;

	HideGridRunnable(TalkFragment talkFragment) {
		fragment = talkFragment;
	}

	public final void run() {
		fragment.toolPanel.setVisibility(View.GONE);
	}
}
