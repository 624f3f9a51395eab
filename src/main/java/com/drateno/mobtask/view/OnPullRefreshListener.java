package com.drateno.mobtask.view;

/**
 * Told by TalkPullRefresh when the header was pulled far enough and released.
 */
public interface OnPullRefreshListener
{
	void onRefresh();
}
