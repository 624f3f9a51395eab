/*
 * A popup placed by an anchor view with an arrow pointing at the anchor; clicking its text view
 * copies the stored content string. The constructor inflates the tip layout and sets it as content
 * through BasePopupWindow.setContentView. showTip applies the base popup settings and stores the
 * content. It then picks the up or down arrow by comparing the measured popup height with the
 * anchor, sets the arrow's margin under the anchor's centre, and shows the popup as a drop-down
 * offset by x and y.
 */
package com.drateno.mobtask.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateno.mobtask.R;

import java.util.ArrayList;
import java.util.List;

public final class TipPopupWindow  extends BasePopupWindow implements PopupWindow.OnDismissListener
{
	private ImageView arrowUp;
	private ImageView arrowDown;
	private List tipItems = new ArrayList();
	private LayoutInflater inflater;
	private Animation arrowAnimation;
	private LinearLayout contentLayout;
	private PopupDismissListener dismissListener;
	private boolean dismissEnabled;
	private int selectedIndex;
	private int maxItems;
	private boolean autoDismiss;
	private TextView tipText;
	String content;
	
	public TipPopupWindow(Context context)
	{
		super(context);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arrowAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_in_center);
		arrowAnimation.setInterpolator(new MyDecelerateAccelerateInterpolator(this));
		
		contentLayout = (LinearLayout)inflater.inflate(R.layout.tip_popup, null);
		tipText = (TextView)contentLayout.findViewById(R.id.tipPopupTextView);
		tipText.setOnClickListener(new TipPopupClickListener(this));
		arrowDown = (ImageView)contentLayout.findViewById(R.id.down_arrow);
		arrowUp = (ImageView)contentLayout.findViewById(R.id.up_arrow);
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Goes through BasePopupWindow.setContentView so that applyPopupSettings, called from
		// showTip, finds a content view.
		setContentView(contentLayout);
		
		maxItems = 4;
		autoDismiss = true;
		selectedIndex = 0;
	}
	
	public final void showTip(View anchor, String content, int x, int y) 
	{
		applyPopupSettings();
		this.content = content;
		boolean isUp = false;
		int[] location = new int[2];
		// Cleared on every show; onDismiss reads it.
		dismissEnabled = false;
		anchor.getLocationOnScreen(location);
		Rect rect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		// Measured before showing, so that its height can be compared with the anchor below.
		contentLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int rootWidth = contentLayout.getMeasuredWidth();
		int rootHeight = contentLayout.getMeasuredHeight();
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int itemTop = rect.top;
		// Compares the popup height with the anchor's top inside its parent. A taller popup gets
		// the up arrow, otherwise the down arrow is used. Example: a height of 120 with an anchor
		// top of 80 gives the up arrow.
		if(rootHeight > anchor.getTop())
		{
			itemTop = rect.bottom;
		}
		else
		{
			isUp = true;
		}
		int showArrow = 0;
		if (isUp)
		{
			showArrow = R.id.down_arrow;
		}
		else
		{
			showArrow = R.id.up_arrow;
		}
		
		// The popup starts x past the anchor's left edge, so the arrow margin is taken from there.
		int arrowPos = rect.centerX() - location[0] - x;
		View showArrowView = null; View hideArrowView = null;
		if (showArrow == R.id.up_arrow)
		{
			showArrowView = arrowUp;
		}
		else
		{
			showArrowView = arrowDown;
		}
		if(showArrow == R.id.up_arrow)
		{
			hideArrowView = arrowDown;
		}
		else
		{
			hideArrowView = arrowUp;
		}
		ViewGroup.MarginLayoutParams arrowParams = (ViewGroup.MarginLayoutParams)showArrowView.getLayoutParams();
		// Both arrows use arrowUp's width, so the two images must be the same width. Example:
		// anchor centre 200 px right of the popup's left edge and arrow width 20 give a margin of 190.
		int arrowHalfWidth = arrowUp.getMeasuredWidth() / 2;
		showArrowView.setVisibility(View.VISIBLE);
		arrowParams.leftMargin = arrowPos - arrowHalfWidth;
		hideArrowView.setVisibility(View.INVISIBLE);
		// x and y offset the popup from the anchor's bottom-left corner. arrowPos above already
		// subtracts x, so the arrow stays on the anchor's centre.
		popupWindow.showAsDropDown(anchor, x, y);
	}
	
	@Override
	public final void onDismiss()
	{
		if((!dismissEnabled) && dismissListener != null)
		{
			PopupDismissListener dismissListener = this.dismissListener;
		}
		
	}
}
