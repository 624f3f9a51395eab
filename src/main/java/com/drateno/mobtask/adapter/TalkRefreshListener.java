/*
 * Handles pull-to-refresh on the chat list. When the last page was full, it requests another
 * GET_TALK_LIST page, passing the first entry's time as the timestamp; otherwise it only hides the
 * spinner.
 */
package com.drateno.mobtask.adapter;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.model.UserProfile;
import com.drateno.mobtask.view.OnPullRefreshListener;

final class TalkRefreshListener implements OnPullRefreshListener {
	final TalkFragment fragment;

	TalkRefreshListener(TalkFragment commentFragment) {
		fragment = commentFragment;
	}

	public final void onRefresh() {
		if (fragment.hasMore) {
			String time = ((UserProfile) fragment.messages.get(0)).getTime();
			// An empty time is sent as 0.
			if (time.equals("")) {
				time = "0";
			}
			long timeStamp = Long.valueOf(time).longValue();
			String[] request = fragment.requestFactory.talkListRequest(fragment.taskId, fragment.offset, fragment.pageSize, timeStamp);
			fragment.startTaskWithCode(ApiEndpoint.GET_TALK_LIST, request[0], request[1], 0);
		} else {
			fragment.pullRefresh.hideRefreshDelayed();
		}
	}
}
