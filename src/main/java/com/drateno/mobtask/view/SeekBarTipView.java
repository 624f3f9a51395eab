/*
 * A tip view that switches between a text layout (two text lines and an image) and an add layout,
 * and scales itself in and out with nineoldandroids animators. setViewShow makes it visible,
 * resets it to the text layout and scales it in. setTip1TextView and setTip2TextView fill in text
 * and mark a dismiss as pending. setViewDismiss clears that flag and posts a DismissTipRunnable 2
 * seconds later. The click listener, the animation end listeners and the runnable all get this
 * view, so the package-private fields are state shared with those classes.
 */
package com.drateno.mobtask.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateno.mobtask.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class SeekBarTipView extends FrameLayout
{
	TextView tip1Text;
	TextView tip2Text;
	LinearLayout tip1Layout;
	LinearLayout addImageLayout;
	ImageView addImage;
	TextView addText;
	ImageView tipImage;
	SeekBarTipListener tipListener;
	SeekBarTipDoneListener tipDoneListener;
	/**
	 * Created along with the view, so it posts to the looper of the thread that builds the view.
	 */
	Handler handler = new Handler();
	
	/**
	 * Set by the two text setters and cleared by resetTipState and setViewDismiss. The helper
	 * classes given this view can read it.
	 */
	boolean dismissPending = false;
	
	public SeekBarTipView(Context context) 
	{
		super(context);
		initView();
	}
	
	public SeekBarTipView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}
	
	public SeekBarTipView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated with no parent and then attached with addView, so the root layout parameters
		// from the XML are not applied.
		View container = inflater.inflate(R.layout.seekbar_tip, null);
		
		tip1Text = (TextView)container.findViewById(R.id.tip1TextView);
		tip2Text = (TextView)container.findViewById(R.id.tip2TextView);
		tip1Layout = (LinearLayout)container.findViewById(R.id.tipTitleLayout);
		addImageLayout = (LinearLayout)container.findViewById(R.id.tipAddImageLayout);
		addImage = (ImageView)container.findViewById(R.id.tipAddImage);
		addText = (TextView)container.findViewById(R.id.tipAdd);
		tipImage = (ImageView)container.findViewById(R.id.tipImage);
		setOnClickListener(new SeekBarTipClickListener(this));
		
		addView(container);
	}
	
	public final void resetTipState()
	{
		tip1Layout.setVisibility(View.VISIBLE);
		addImageLayout.setVisibility(View.GONE);
		tip1Text.setVisibility(View.VISIBLE);
		tip2Text.setVisibility(View.VISIBLE);
		tipImage.setVisibility(View.VISIBLE);
		dismissPending = false;
	}
	
	public final void animateOut()
	{
		AnimatorSet animatorSet = new AnimatorSet();
		// Shrinks both axes from full size to zero together over 100 ms. ScaleOutEndListener gets
		// this view to act on when the animation ends.
		animatorSet.playTogether(ObjectAnimator.ofFloat(this, "scaleX", new float[]{1.0f, 0.0f}), ObjectAnimator.ofFloat(this, "scaleY", new float[]{1.0f, 0.0f}));
		animatorSet.addListener(new ScaleOutEndListener(this));
		animatorSet.setDuration(100L).start();
	}
	
	public final void animateIn()
	{
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(ObjectAnimator.ofFloat(this, "scaleX", new float[]{0.0f, 1.0f}), ObjectAnimator.ofFloat(this, "scaleY", new float[]{0.0f, 1.0f}));
		animatorSet.addListener(new ScaleInEndListener(this));
		animatorSet.setDuration(100L).start();
	}
	
	public void setAddImageGone()
	{
		addImageLayout.setVisibility(View.GONE);
	}
	
	public void setAddImageTag()
	{
		
	}
	
	/**
	 * Switches to the add layout. tip2Text keeps its current visibility, and resetTipState brings
	 * back the views hidden here.
	 */
	public void setAddImageVisible()
	{
		addImageLayout.setVisibility(View.VISIBLE);
		tip1Layout.setVisibility(View.GONE);
		tip1Text.setVisibility(View.GONE);
		tipImage.setVisibility(View.GONE);		
	}
	
	public void setSeekBarTipDoneListener(SeekBarTipDoneListener listener)
	{
		tipDoneListener = listener;
	}
	
	public void setSeekBarTipListener(SeekBarTipListener listener)
	{
		tipListener = listener;
	}
	
	public void setTip1TextView(String text)
	{
		tip1Text.setText(text);
		tip1Layout.setVisibility(View.VISIBLE);
		addImageLayout.setVisibility(View.GONE);
		dismissPending = true;
	}
	
	public void setTip2TextView(String content)
	{
		tip2Text.setText(content);
		dismissPending = true;
		tip1Layout.setVisibility(View.VISIBLE);
		addImageLayout.setVisibility(View.GONE);
	}
	
	public void setTipAddVisible()
	{
		addImageLayout.setVisibility(View.VISIBLE);
	}
	
	public void setViewDismiss()
	{
		dismissPending = false;
		handler.postDelayed(new DismissTipRunnable(this), 2000);
	}
	
	/**
	 * Shows the tip in its text layout and scales it in, as a drag starts.
	 */
	public void setViewShow()
	{
		setVisibility(View.VISIBLE);
		resetTipState();
		animateIn();
	}
}
