/*
 * Simulates a tap on the fragment's comment input so its click handling runs when posted.
 */
package com.drateno.mobtask.adapter;

final class ClickInputRunnable implements Runnable {
	final TalkFragment fragment;

	ClickInputRunnable(TalkFragment talkFragment) {
		fragment = talkFragment;
	}

	public final void run() {
		fragment.commentInput.performClick();
	}
}
