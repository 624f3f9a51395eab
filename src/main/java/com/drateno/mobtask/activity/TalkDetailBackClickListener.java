package com.drateno.mobtask.activity;

import android.view.View;

/**
 * 话题详情界面返回点击事件
 * 
 * @name TalkDetailBackClickListener
 */
final class TalkDetailBackClickListener implements View.OnClickListener {
	/**
	 * The activity whose back button this listener handles.
	 */
	final TalkDetailActivity activity;

	/**
	 * Instantiates a new talk detail back click listener.
	 * 
	 * @param talkdetailactivity
	 *            the talkdetailactivity
	 */
	TalkDetailBackClickListener(TalkDetailActivity talkdetailactivity) {
		activity = talkdetailactivity;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View view) {
		// Back finishes the activity and sets no result.
		activity.finish();
	}
}
