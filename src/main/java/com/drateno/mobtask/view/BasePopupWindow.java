/*
 * Wraps an Android PopupWindow with setup shared by its subclasses. The constructor creates the
 * window, hands outside touches to a PopupTouchListener and gets the WindowManager. setContentView
 * stores the view both here and in the window. Subclasses call applyPopupSettings before showing:
 * it checks that a content view exists, picks the background, and makes the popup wrap its
 * content, take focus and receive outside touches.
 */
package com.drateno.mobtask.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopupWindow 
{
	protected PopupWindow popupWindow;
	protected View contentView;
	protected Drawable background;
	protected Context context;
	protected WindowManager windowManager;
	
	public BasePopupWindow(Context context)
	{
		background = null;
		this.context = context;
		popupWindow = new PopupWindow(context);
		popupWindow.setTouchInterceptor(new PopupTouchListener(this));
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	protected final void applyPopupSettings()
	{
		Drawable drawable;
		// Throws unless setContentView was given a non-null view, so a subclass must set its
		// content before it shows the popup.
		if(contentView == null)
		{
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		if(background == null) 
		{
			drawable = new BitmapDrawable();
			popupWindow.setBackgroundDrawable(drawable);
		}else
		{
			drawable = background;
			popupWindow.setBackgroundDrawable(drawable);
		}
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(contentView);
	}
	
	/**
	 * The view is kept in contentView so that applyPopupSettings can check it and set it on the
	 * window again.
	 */
	public final void setContentView(View contentView)
	{
		this.contentView = contentView;
		popupWindow.setContentView(contentView);
	}
	
	public final void dismiss()
	{
		popupWindow.dismiss();
	}
	
	protected void onDismiss()
	{
		
	}
}
