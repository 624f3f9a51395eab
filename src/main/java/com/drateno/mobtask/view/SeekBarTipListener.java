package com.drateno.mobtask.view;

/**
 * Told by SeekBarTipView once the tip has scaled out after a drag.
 */
public interface SeekBarTipListener
{
	void onTipAction();
}
