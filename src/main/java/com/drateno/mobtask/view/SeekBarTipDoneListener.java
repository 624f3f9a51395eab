package com.drateno.mobtask.view;

/**
 * Told by SeekBarTipView when the tip is tapped while it shows the add-image row.
 */
public interface SeekBarTipDoneListener
{
	void onAddDesc();
}
