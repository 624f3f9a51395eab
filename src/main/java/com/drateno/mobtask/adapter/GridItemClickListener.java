/*
 * Handles taps in the emoji grid by passing the tapped position, the fragment's activity and its
 * comment input to EmojiHelper.insertEmoji; the position indexes the same buildEmojiList list that
 * fills the grid.
 */
package com.drateno.mobtask.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.drateno.mobtask.emoji.EmojiHelper;

final class GridItemClickListener implements AdapterView.OnItemClickListener {
	final TalkFragment fragment;

	GridItemClickListener(TalkFragment talkFragment) {
		fragment = talkFragment;
	}

	public final void onItemClick(AdapterView parent, View view, int position,
			long _long) {
		EmojiHelper.insertEmoji(fragment.getActivity(), position,
				fragment.commentInput);
	}
}
