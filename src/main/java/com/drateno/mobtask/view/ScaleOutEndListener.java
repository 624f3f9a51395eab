package com.drateno.mobtask.view;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * After the tip has scaled out it is hidden, put back to the text layout, and tipListener is told.
 */
final class ScaleOutEndListener extends AnimatorListenerAdapter
{
	final SeekBarTipView tipView;

	ScaleOutEndListener(SeekBarTipView seekBarTipView)
	{
		tipView = seekBarTipView;
	}

	@Override
	public final void onAnimationEnd(Animator animator)
	{
		tipView.setVisibility(View.GONE);
		tipView.resetTipState();
		if (tipView.tipListener != null)
		{
			tipView.tipListener.onTipAction();
		}
	}
}
