package com.drateno.mobtask.view;

import android.view.animation.Interpolator;

/**
 * Starts fast, slows to a stop half way, then speeds up again: 0.5 + 4 (t - 0.5)^3, which runs
 * from 0 to 1.
 */
final class MyDecelerateAccelerateInterpolator implements Interpolator
{
	final TipPopupWindow popupWindow;

	MyDecelerateAccelerateInterpolator(TipPopupWindow tipPopupWindow)
	{
		popupWindow = tipPopupWindow;
	}

	@Override
	public final float getInterpolation(float input)
	{
		float t = input - 0.5f;
		return 0.5f + 4.0f * t * t * t;
	}
}
