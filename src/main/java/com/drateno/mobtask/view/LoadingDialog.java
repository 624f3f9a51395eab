/*
 * A centred loading dialog built on ProgressDialog that dims what is behind it and shows a
 * spinning image above a message. onCreate sizes the window to 140 by 120 dp, inflates the layout,
 * finds the two views and loads the rotate animation with a linear interpolator. show starts the
 * spin and fills in the text, taking the message from setLoadingMessage or a default string
 * resource. cancel and dismiss stop the spin. show and those two overrides use spinnerView and
 * messageView, which are only set in onCreate.
 */
package com.drateno.mobtask.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.mobtask.R;
import com.drateno.mobtask.util.AppUtils;

public final class LoadingDialog extends ProgressDialog
{
	private Animation spinAnimation;
	private ImageView spinnerView;
	private Context context;
	private TextView messageView;
	private String messageText;
	
	public LoadingDialog(Context context)
	{
		super(context);
		this.context = context;
	}

	/**
	 * The message is only stored here. It reaches the view on the next show, and a null message
	 * there falls back to the default string.
	 */
	public final void setLoadingMessage(String message)
	{
		messageText = message;
	}
	
	@Override
	public final void cancel()
	{
		super.cancel();
		spinnerView.clearAnimation();
	}
	
	@Override
	public final void dismiss()
	{
		super.dismiss();
		spinnerView.clearAnimation();
	}
	
	@Override
	protected final void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams params =  window.getAttributes();
		window.setGravity(Gravity.CENTER);
		params.width = AppUtils.dpToPx(context, 140f);
		params.height = AppUtils.dpToPx(context, 120f);
		params.alpha = 1.0f;
		params.dimAmount = 0.8f;
		window.setAttributes(params);
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		spinnerView = (ImageView)v.findViewById(R.id.spinnerImageView);
		spinnerView.clearAnimation();
		spinAnimation = AnimationUtils.loadAnimation(context, R.anim.reversed_rotate);
		spinAnimation.setInterpolator(new LinearInterpolator());
		setContentView(v);		
		messageView = (TextView)v.findViewById(R.id.loadingTextView);
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public final void show()
	{
		// Dialog.show runs onCreate before the first display, so this call has to come before
		// spinnerView and messageView are used below.
		super.show();
		spinnerView.startAnimation(spinAnimation);
		if(messageText == null)
		{
			messageView.setText(context.getString(R.string.progressdialog));
		}else
		{
			messageView.setText(messageText);
		}
	}
}
