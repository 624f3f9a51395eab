package com.drateno.mobtask.activity;

import android.view.View;

/**
 * 返回按钮的点击事件
 * 
 * @name AddParticipantGridBackClickListener
 */
final class AddParticipantGridBackClickListener implements View.OnClickListener {
	/** 添加参与者的视图. */
	final AddParticipantGridActivity activity;

	/**
	 * Instantiates a new adds the participant grid back click listener.
	 * 
	 * @param addParticipantGridActivity the add participant grid activity
	 */
	AddParticipantGridBackClickListener(
			AddParticipantGridActivity addParticipantGridActivity) {
		activity = addParticipantGridActivity;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View view) {
		// Finishes the grid screen without setting a result, whatever the select mode.
		activity.finish();
	}
}
