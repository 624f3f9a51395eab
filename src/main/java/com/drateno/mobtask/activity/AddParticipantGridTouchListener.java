package com.drateno.mobtask.activity;

import android.view.MotionEvent;
import android.view.View;

final class AddParticipantGridTouchListener implements View.OnTouchListener {
	final AddParticipantGridActivity activity;

	AddParticipantGridTouchListener(
			AddParticipantGridActivity addParticipantGridActivity) {
		activity = addParticipantGridActivity;
	}

	public final boolean onTouch(View view, MotionEvent motionevent) {
		// An ACTION_UP touch leaves select mode; returning false lets the grid still handle
		// the touch.
		if (motionevent.getAction() == MotionEvent.ACTION_UP && activity.selectMode) {
			activity.selectMode = false;
			activity.adapter.notifyDataSetChanged();
		}
		return false;
	}
}
