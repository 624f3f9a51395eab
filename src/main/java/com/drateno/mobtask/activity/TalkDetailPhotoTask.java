package com.drateno.mobtask.activity;

import java.io.IOException;

/**
 * 话题详情界面图片显示任务类
 * 
 * @name TalkDetailPhotoTask
 */
final class TalkDetailPhotoTask implements Runnable {
	/**
	 * 话题详情图片显示回调类
	 */
	final TalkDetailPhotoHandler owner;

	/**
	 * Instantiates a new talk detail photo task.
	 * 
	 * @param talkdetailphotohandler
	 *            the talkdetailphotohandler
	 */
	TalkDetailPhotoTask(TalkDetailPhotoHandler talkdetailphotohandler) {
		owner = talkdetailphotohandler;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		try {
			// This runs on its own thread, so bitmap is written off the UI thread.
			owner.activity.bitmap = owner.activity.imageRequest.get();
			return;
		} catch (IOException ioexception) {
			// On IOException bitmap keeps whatever value it had before; the error is only printed.
			ioexception.printStackTrace();
		}
	}
}
