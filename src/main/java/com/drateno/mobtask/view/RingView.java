/*
 * Ring-shaped progress view: two thin track circles bound a band, and a gradient arc inside the
 * band sweeps currentCount / maxCount of a full turn from the top. The setters change the counts
 * or the band width and redraw. setCurrentCountWithAnim instead stores a clamped target and sends
 * a message to a RingHandler after 15 ms.
 */
package com.drateno.mobtask.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class RingView extends View {

	/**
	 * The first and last colours match so the sweep gradient meets itself without a visible seam.
	 */
	private static final int[] ringColors = {Color.parseColor("#004098"),Color.parseColor("#00a9e9"),Color.parseColor("#d3edfb"),Color.parseColor("#004098")};
	private float maxCount = 360.0f;// 总数
	/**
	 * The defaults, 300 of 360, draw a 300-degree arc.
	 */
	private float currentCount = 300.0f;
	private Paint progressPaint, trackPaint;
	private SweepGradient sweepGradient = null;

	private int arcWidth = 15;
	private int strokeWidth = 2;
	
	OnCountListener countListener;
	
	public RingView(Context context) {
		super(context);
		initPaints();
	}

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	
	private void initPaints(){
		setBackgroundColor(Color.TRANSPARENT);
		//画圆弧
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setDither(true);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setStyle(Paint.Style.STROKE);
		//画轨道
		trackPaint = new Paint();
		trackPaint.setAntiAlias(true);
		trackPaint.setDither(true);
		trackPaint.setStrokeCap(Paint.Cap.ROUND);
		trackPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerXY = getWidth() / 2;//圆心
		// The centre comes from the width on both axes: width 200 gives centre 100 and radius 100
		// - 15 - 2 = 83, with the outer track at 98.
		int radius = centerXY - arcWidth - strokeWidth;
		trackPaint.setARGB(155, 167, 190, 206);
		trackPaint.setStrokeWidth(strokeWidth);
		canvas.drawCircle(centerXY, centerXY, radius, trackPaint);
		canvas.drawCircle(centerXY, centerXY, radius + arcWidth, trackPaint);
		float proScale = currentCount / maxCount;//所占比例
		progressPaint.setARGB(255, 212, 225, 233);
		progressPaint.setStrokeWidth(arcWidth);
		// Rebuilt on each draw so the gradient stays centred on the current size.
		sweepGradient = new SweepGradient(centerXY,centerXY, ringColors, null);
		progressPaint.setShader(sweepGradient);
		// The bounds run through the middle of the band (arcWidth / 2 truncates, so 15 gives 7). The
		// arc starts at 270, which is the top.
		canvas.drawArc(new RectF(centerXY - radius - arcWidth / 2, 
				centerXY - radius - arcWidth / 2, 
				centerXY + radius + arcWidth / 2, centerXY + radius + arcWidth / 2), 270, (360 * proScale ), false, progressPaint);
		int p = (int)((proScale) * 100);
		if(countListener != null) {
			String.valueOf(p);
		}
		super.onDraw(canvas);
	}
	
	
	public void setArcWidth(int w){
		this.arcWidth = w;
		postInvalidate();
	}
	
	public void setCurrentCount(float countNum) {
		// Values above maxCount are clamped, which caps the arc at one full turn.
		this.currentCount = countNum > maxCount ? maxCount : countNum;
		postInvalidate();
	}
	public void setCurrentCountWithAnim(float countNum,OnCountListener l){
		this.countListener = l;
		animTarget = countNum > maxCount ? maxCount : countNum;
		animHandler.sendMessageDelayed(animHandler.obtainMessage(), 15);
	}
	int animCount = 0;
	float animTarget = 0;
	
	private Handler animHandler = new RingHandler(this);

	public void setMaxCount(float total) {
		// Neither clamps currentCount nor redraws; the new total applies at the next draw.
		this.maxCount = total;
	}
}
