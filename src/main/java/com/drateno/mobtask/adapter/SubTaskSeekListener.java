package com.drateno.mobtask.adapter;

import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drateno.mobtask.model.LocalTask;
import com.drateno.mobtask.view.SeekBarTipView;

/**
 * Drives the sub task seek bar and its tip view. The label and tip follow the drag, and the save
 * happens later.
 */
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
	public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser)
	{
		// The label and the tip's second text both show the live value.
		TextView label = subPercent;
		StringBuilder labelBuilder = new StringBuilder();
		StringBuilder labelProgress = labelBuilder.append(String.valueOf(i));
		StringBuilder labelPercent = labelProgress.append("%");
		String labelText = labelPercent.toString();
		label.setText(labelText);
		SeekBarTipView tip = tipView;
		StringBuilder tipBuilder = new StringBuilder();
		StringBuilder tipProgress = tipBuilder.append(String.valueOf(i));
		StringBuilder tipPercent = tipProgress.append("%");
		String tipText = tipPercent.toString();
		tip.setTip2TextView(tipText);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
		// The tip's first text keeps the value from when the drag started, so both values show
		// side by side.
		tipView.setViewShow();
		tipView.setAddImageGone();
		SeekBarTipView tip = tipView;
		StringBuilder builder = new StringBuilder();
		StringBuilder withProgress = builder.append(String.valueOf(seekBar.getProgress()));
		StringBuilder withPercent = withProgress.append("%");
		String text = withPercent.toString();
		tip.setTip1TextView(text);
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
