package com.drateno.mobtask.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dismisses the popup and consumes the event for ACTION_OUTSIDE only. All other touches go on.
 */
final class PopupTouchListener implements View.OnTouchListener
{
	final BasePopupWindow popup;
	PopupTouchListener(BasePopupWindow popupWindow)
	{
		popup = popupWindow;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		boolean returnValue = false;
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE) 
		{
			popup.popupWindow.dismiss();
			returnValue = true;
		}
		return returnValue;
	}
}
