/*
 * ImageView that shows progress as one of several frame animations, chosen by which twelfth of
 * maxCount the value falls in and played once. After starting the animation, setProgress sends
 * message 0 to a ProgressHandler built with this view.
 */
package com.drateno.mobtask.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drateno.mobtask.R;

@SuppressLint("HandlerLeak")
public class ProgressImageView extends ImageView {
	
	int progress;
	int maxCount = 100;
	int frameIndex = 0;
	ProgressListener progressListener;
	
	public ProgressImageView(Context context) {
		super(context);
	}
	
	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	Handler handler = new ProgressHandler(this);
	int animFrame = 0;
	
	public void setProgress(int progress){
		this.progress = progress;
		// Resets the frame counter before the new animation starts.
		animFrame = 0;
		clearAnimation();
		this.setBackgroundResource(R.drawable.img_task_progress_01);
		// The step is maxCount / 12 in integer math. With 100 the step is 8, so 20 falls below 24
		// and picks img_task_progress_05, and 88 to 99 pick img_task_progress_13. Negative values
		// take this first branch, and values of maxCount or more keep img_task_progress_01 from
		// above.
		if(progress < (maxCount / 12) * 1){
			this.setBackgroundResource(R.drawable.img_task_progress_02);
		} else if(progress < (maxCount / 12) * 2){
			this.setBackgroundResource(R.drawable.img_task_progress_04);
		} else if(progress < (maxCount / 12) * 3){
			this.setBackgroundResource(R.drawable.img_task_progress_05);
		} else if(progress < (maxCount / 12) * 4){
			this.setBackgroundResource(R.drawable.img_task_progress_06);
		} else if(progress < (maxCount / 12) * 5){
			this.setBackgroundResource(R.drawable.img_task_progress_07);
		} else if(progress < (maxCount / 12) * 6){
			this.setBackgroundResource(R.drawable.img_task_progress_08);
		} else if(progress < (maxCount / 12) * 7){
			this.setBackgroundResource(R.drawable.img_task_progress_09);
		} else if(progress < (maxCount / 12) * 8){
			this.setBackgroundResource(R.drawable.img_task_progress_10);
		} else if(progress < (maxCount / 12) * 9){
			this.setBackgroundResource(R.drawable.img_task_progress_11);
		} else if(progress < (maxCount / 12) * 10){
			this.setBackgroundResource(R.drawable.img_task_progress_03);
		} else if(progress < (maxCount / 12) * 11){
			this.setBackgroundResource(R.drawable.img_task_progress_12);
		} else if(progress < maxCount){
			this.setBackgroundResource(R.drawable.img_task_progress_13);
		}
		// Each resource chosen above must be an AnimationDrawable for this cast to succeed; a
		// one-shot animation stops on its last frame.
		AnimationDrawable animation = (AnimationDrawable) this.getBackground();
		animation.setOneShot(true);
		animation.start();
		handler.sendEmptyMessage(0);
	}
	
	public void setProgressMaxCount(int count){
		// Affects only later setProgress calls.
		this.maxCount = count;
	}
	
	public void setProgressListener(ProgressListener l){
		this.progressListener = l;
	}
	
}
