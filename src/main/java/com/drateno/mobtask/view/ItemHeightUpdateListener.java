/*
 * Per-frame update for a row-collapse ValueAnimator in SwipeDismissListView; the animator must
 * produce Integer values, which are written as pixel heights into the row's LayoutParams.
 */
package com.drateno.mobtask.view;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Applies each animated height to the collapsing row.
 */
final class ItemHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
	final SwipeDismissListView listView;
	final ViewGroup.LayoutParams layoutParams;
	final View itemView;

	ItemHeightUpdateListener(SwipeDismissListView swipeDismissListView, ViewGroup.LayoutParams params, View view)
	{
		listView = swipeDismissListView;
		layoutParams = params;
		itemView = view;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animator)
	{
		layoutParams.height = ((Integer) animator.getAnimatedValue()).intValue();
		// Setting the params again is what requests a new layout; changing height alone would not
		// resize the row.
		itemView.setLayoutParams(layoutParams);
	}
}
