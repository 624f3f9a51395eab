package com.drateno.mobtask.view;

import android.view.View;

/**
 * A tap on the tip opens the description screen when the add-image row shows, and always hides
 * the tip.
 */
final class SeekBarTipClickListener implements View.OnClickListener
{
	final SeekBarTipView tipView;

	SeekBarTipClickListener(SeekBarTipView seekBarTipView)
	{
		tipView = seekBarTipView;
	}

	@Override
	public final void onClick(View view)
	{
		if (tipView.addImageLayout.getVisibility() == View.VISIBLE && tipView.tipDoneListener != null)
		{
			tipView.tipDoneListener.onAddDesc();
		}
		tipView.animateOut();
	}
}
