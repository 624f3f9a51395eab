/*
 * A ListView that removes a row in two animated stages. dismissItem slides the on-screen row for a
 * position to the right by its own width while fading it out, and passes the list and position to
 * ListSwipeDismissListener. collapseView then animates a row's height down to zero through
 * ItemHeightUpdateListener and ItemCollapseListener. Both stages use animationDuration, which
 * every constructor sets to 350 ms.
 */
package com.drateno.mobtask.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class SwipeDismissListView extends ListView
{
	protected long animationDuration;
	View swipingView;
	private int swipeWidth;
	
	public SwipeDismissListView(Context context)
	{
		super(context);
		animationDuration = 350;
	}

	public SwipeDismissListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		animationDuration = 350;
	}

	public SwipeDismissListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		animationDuration = 350;
	}
	
	// Animates the view's height down to zero after it was swiped away
	static void collapseView(SwipeDismissListView listView, View dismissView)
	{
		ViewGroup.LayoutParams layoutParams = dismissView.getLayoutParams();
		int height = dismissView.getHeight();
		// Runs from the row's current height down to 0. The collapse listener gets that starting
		// height, and the update listener gets the row's layout params.
		ValueAnimator animator = ValueAnimator.ofInt(new int[]{height, 0}).setDuration(listView.animationDuration);
		animator.start();
		animator.addListener(new ItemCollapseListener(listView, dismissView, height));
		animator.addUpdateListener(new ItemHeightUpdateListener(listView, layoutParams, dismissView));
	}
	
	@Override
	public int getCheckedItemPosition()
	{
		return super.getCheckedItemPosition();
	}
	
	@Override
	public SparseBooleanArray getCheckedItemPositions()
	{
		return super.getCheckedItemPositions();
	}
	
	@Override
	public void setChoiceMode(int mode)
	{
		super.setChoiceMode(mode);
	}
	
	@Override
	public void setItemChecked(int position, boolean value)
	{
		super.setItemChecked(position, value);
	}	
	
	public final void dismissItem(final int position)
	{
		// Only rows on screen are children, so the position is shifted by getFirstVisiblePosition.
		// When that yields no child, swipeWidth keeps its previous value.
		swipingView = getChildAt(position - getFirstVisiblePosition());
		if(swipingView != null)
		{
			swipeWidth = swipingView.getWidth();
		}
		ViewPropertyAnimator.animate(swipingView).translationX(swipeWidth).alpha(0f).setDuration(animationDuration).setListener(new ListSwipeDismissListener(this, position));
	}
	
	
}
