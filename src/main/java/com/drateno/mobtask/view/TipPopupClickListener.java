/*
 * Handles clicks on the tip text: it copies the popup's content string through AppUtils.copyText,
 * then dismisses the popup.
 */
package com.drateno.mobtask.view;

import android.view.View;

import com.drateno.mobtask.util.AppUtils;

final class TipPopupClickListener implements View.OnClickListener 
{
	final TipPopupWindow tipPopup;
	
	TipPopupClickListener(TipPopupWindow tipPopup)
	{
		this.tipPopup = tipPopup;
	}
	
	@Override
	public final void onClick(View v)
	{
		AppUtils.copyText(tipPopup.content, v.getContext());
		tipPopup.dismiss();
	}
}
