package com.drateno.mobtask.view;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Once a row has been swiped aside, its height is collapsed. The row is listView.swipingView; the
 * adapter position is not needed for that.
 */
final class ListSwipeDismissListener extends AnimatorListenerAdapter
{
	final SwipeDismissListView listView;

	ListSwipeDismissListener(SwipeDismissListView swipeDismissListView, int position)
	{
		listView = swipeDismissListView;
	}

	@Override
	public final void onAnimationEnd(Animator animator)
	{
		SwipeDismissListView.collapseView(listView, listView.swipingView);
	}
}
