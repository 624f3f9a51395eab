package com.drateno.mobtask.view;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Listener of the scale-in animation. Nothing has to happen when it ends: the tip is already
 * visible at full size.
 */
final class ScaleInEndListener extends AnimatorListenerAdapter
{
	final SeekBarTipView tipView;

	ScaleInEndListener(SeekBarTipView seekBarTipView)
	{
		tipView = seekBarTipView;
	}
}
