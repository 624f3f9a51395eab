/*
 * Receives messages posted by MobTaskService to the fragment's handler; message code 333 reloads
 * the chat from the database, and other codes are ignored.
 */
package com.drateno.mobtask.adapter;

import android.os.Handler;
import android.os.Message;

final class TalkHandler extends Handler {
	final TalkFragment fragment;

	TalkHandler(TalkFragment talkFragment) {
		super();
		fragment = talkFragment;
	}

	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 333:
			fragment.refreshMessages();
			break;
		}
	}
}
