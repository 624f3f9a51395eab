package com.drateno.mobtask.activity;

import android.view.View;

/**
 * 话题详情界面关闭点击事件
 * 
 * @name TalkDetailCloseClickListener
 */
final class TalkDetailCloseClickListener implements View.OnClickListener {
	final TalkDetailActivity activity;

	/**
	 * Instantiates a new talk detail close click listener.
	 * 
	 * @param talkdetailactivity
	 *            the talkdetailactivity
	 */
	TalkDetailCloseClickListener(TalkDetailActivity talkdetailactivity) {
		activity = talkdetailactivity;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View view) {
		// Close does the same as back: it finishes the activity and sets no result.
		activity.finish();
	}
}
