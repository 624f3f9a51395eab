package com.drateno.mobtask.activity;

import com.squareup.picasso.Callback;
import com.drateno.mobtask.view.photo.PhotoBrowser;

/**
 * 话题详情界面的图片浏览回调
 * 
 * @name TalkDetailPhotoHandler
 */
final class TalkDetailPhotoHandler implements Callback {
	/**
	 * 话题详情界面
	 */
	final TalkDetailActivity activity;

	/**
	 * Instantiates a new talk detail photo handler.
	 * 
	 * @param talkdetailactivity
	 *            the talkdetailactivity
	 */
	TalkDetailPhotoHandler(TalkDetailActivity talkdetailactivity) {
		activity = talkdetailactivity;
	}

	/* (non-Javadoc)
	 * @see com.squareup.picasso.Callback#onSuccess()
	 */
	public final void onSuccess() {
		(new Thread(new TalkDetailPhotoTask(this))).start();
		// The browser is built at once from talkImage; it does not wait for the worker thread that
		// fills bitmap.
		activity.photoBrowser = new PhotoBrowser(activity.talkImage);
		// Closing the browser finishes the whole activity, so the photo view and the talk detail
		// screen end together.
		activity.photoBrowser.setOnPhotoCloseListener(new TalkDetailPhotoDoneCallback(this));
	}

	public final void onError() {
	}
}
