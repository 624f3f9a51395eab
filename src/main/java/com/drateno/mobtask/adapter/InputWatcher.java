/*
 * Keeps the input bar's buttons in step with the comment input. TalkFragment registers it in
 * onCreateView, and only the after-change callback acts, including after the programmatic clear
 * that follows a send.
 */
package com.drateno.mobtask.adapter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

final class InputWatcher implements TextWatcher {
	final TalkFragment fragment;

	InputWatcher(TalkFragment talkFragment) {
		fragment = talkFragment;
	}

	public final void beforeTextChanged(CharSequence charSequence, int start,
			int count, int after) {
	}

	public final void onTextChanged(CharSequence charSequence, int start,
			int before, int count) {
	}

	// Shows the send button while there is text, the voice button otherwise
	public final void afterTextChanged(Editable editable) {
		// The test checks only for zero length, so whitespace-only input counts as text and shows
		// the send button.
		if (TextUtils.isEmpty(editable.toString())) {
			fragment.sendTextView.setVisibility(View.GONE);
			fragment.voiceButton.setVisibility(View.VISIBLE);
		} else {
			fragment.sendTextView.setVisibility(View.VISIBLE);
			fragment.voiceButton.setVisibility(View.GONE);
		}
	}
}
