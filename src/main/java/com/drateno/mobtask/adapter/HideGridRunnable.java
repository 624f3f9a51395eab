package com.drateno.mobtask.adapter;

final class HideGridRunnable implements Runnable {
	final TalkFragment fragment;

	HideGridRunnable(TalkFragment talkFragment) {
		fragment = talkFragment;
	}

	/**
	 * Hides the tool panel 100 ms after onCreateView made it visible.
	 */
	public final void run() {
		fragment.toolPanel.setVisibility(8);
	}
}
