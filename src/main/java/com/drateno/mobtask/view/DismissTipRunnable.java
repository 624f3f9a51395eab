package com.drateno.mobtask.view;

/**
 * Hides the tip unless new text arrived after setViewDismiss, which sets dismissPending again.
 */
final class DismissTipRunnable implements Runnable
{
	final SeekBarTipView tipView;

	DismissTipRunnable(SeekBarTipView seekBarTipView)
	{
		tipView = seekBarTipView;
	}

	@Override
	public final void run()
	{
		if (!tipView.dismissPending)
		{
			tipView.animateOut();
		}
	}
}
