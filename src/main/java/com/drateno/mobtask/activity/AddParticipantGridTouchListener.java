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
		// Any touch with action 1 leaves select mode; returning false lets the grid still handle
		// the touch.
		if (motionevent.getAction() == 1 && activity.selectMode) {
			activity.selectMode = false;
			activity.adapter.notifyDataSetChanged();
		}
		return false;
	}
}
