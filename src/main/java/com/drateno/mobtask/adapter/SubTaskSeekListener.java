/*
 * Handles drags on one sub task's seek bar. When a drag starts, the tip view opens. While the
 * thumb moves, the row's percent label and the tip's second field follow it. On release the value
 * is saved and the tip closes, with its add image shown again.
 */
package com.drateno.mobtask.adapter;

import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drateno.mobtask.model.LocalTask;
import com.drateno.mobtask.view.SeekBarTipView;

final class SubTaskSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener
{

	SubTaskSeekListener(TaskProgressAdapter adapter, LocalTask localTask, SeekBarTipView seekBarTipView, TextView textView)
	{
		this.adapter = adapter;
		subTask = localTask;
		tipView = seekBarTipView;
		subPercent = textView;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		subPercent.setText(progress + "%");
		tipView.setTip2TextView(progress + "%");
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
		tipView.setViewShow();
		tipView.setAddImageGone();
		// Tip 1 is set only here, so it keeps the value from before the drag.
		tipView.setTip1TextView(seekBar.getProgress() + "%");
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		// Save the new progress now: a tap on the tip refreshes the rows, which resets the bar
		new SubTaskProgressSaver(this, seekBar).run();
		tipView.setAddImageVisible();
		tipView.setViewDismiss();
	}

	final LocalTask subTask;
	final TaskProgressAdapter adapter;
	final SeekBarTipView tipView;
	final TextView subPercent;
}
