package com.drateno.mobtask.activity;

import com.drateno.mobtask.view.photo.OnPhotoCloseListener;

/**
 * 话题详情图片浏览完成回调
 * 
 * @name TalkDetailPhotoDoneCallback
 */
final class TalkDetailPhotoDoneCallback implements OnPhotoCloseListener {
	/**
	 * 话题详情图片浏览回调
	 */
	final TalkDetailPhotoHandler owner;

	/**
	 * Instantiates a new talk detail photo done callback.
	 * 
	 * @param talkdetailphotohandler
	 *            the talkdetailphotohandler
	 */
	TalkDetailPhotoDoneCallback(TalkDetailPhotoHandler talkdetailphotohandler) {
		owner = talkdetailphotohandler;
	}

	/* (non-Javadoc)
	 * @see com.drateno.mobtask.view.photo.OnPhotoCloseListener#onPhotoClose()
	 */
	public final void onPhotoClose() {
		// Closing the photo browser ends the talk detail activity itself, not only the browser
		// view.
		owner.activity.finish();
	}
}
