package com.drateno.mobtask.view;

import com.drateno.mobtask.util.AppUtils;

/**
 * Ends a refresh: stops the arrow, clears the shared pull state and scrolls back to the resting
 * offset of pullDistance dp.
 */
final class RefreshPostRunnable implements Runnable
{
	final TalkPullRefresh pullRefresh;

	RefreshPostRunnable(TalkPullRefresh talkPullRefresh)
	{
		pullRefresh = talkPullRefresh;
	}

	@Override
	public final void run()
	{
		if (pullRefresh.arrowImage != null)
		{
			pullRefresh.arrowImage.clearAnimation();
		}
		TalkPullRefresh.pullState = 0;
		pullRefresh.scrollToOffset(AppUtils.dpToPx(pullRefresh.context, pullRefresh.pullDistance));
	}
}
