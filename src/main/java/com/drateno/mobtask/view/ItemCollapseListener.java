package com.drateno.mobtask.view;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * After the collapse the row view is put back as it was (in place, opaque, original height), since
 * the list recycles it for other rows. Removing the item is left to the list's reload.
 */
final class ItemCollapseListener extends AnimatorListenerAdapter
{
	final SwipeDismissListView listView;
	final View itemView;
	final int originalHeight;

	ItemCollapseListener(SwipeDismissListView swipeDismissListView, View view, int height)
	{
		listView = swipeDismissListView;
		itemView = view;
		originalHeight = height;
	}

	@Override
	public final void onAnimationEnd(Animator animator)
	{
		itemView.setAlpha(1.0f);
		itemView.setTranslationX(0.0f);
		ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
		layoutParams.height = originalHeight;
		itemView.setLayoutParams(layoutParams);
	}
}
