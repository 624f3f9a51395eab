package com.drateno.mobtask.view;

import android.os.Handler;
import android.os.Message;

/**
 * Moves RingView to animTarget in STEPS steps, one every 15 ms, then resets animCount for the
 * next animation.
 */
final class RingHandler extends Handler
{
	private static final int STEPS = 20;

	final RingView ringView;

	RingHandler(RingView view)
	{
		ringView = view;
	}

	@Override
	public final void handleMessage(Message message)
	{
		super.handleMessage(message);
		ringView.animCount++;
		if (ringView.animCount < STEPS)
		{
			ringView.setCurrentCount(ringView.animTarget * ringView.animCount / STEPS);
			sendMessageDelayed(obtainMessage(), 15L);
		}
		else
		{
			ringView.setCurrentCount(ringView.animTarget);
			ringView.animCount = 0;
		}
	}
}
