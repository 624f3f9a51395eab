/*
 * Click listener on a log entry's image. It opens TalkDetailActivity with the entry's text and
 * time and the name of the participant who posted it.
 */
package com.drateno.mobtask.activity;

import android.content.Intent;
import android.view.View;

import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.model.SubTaskLog;

final class OpenTalkDetailListener implements View.OnClickListener {

	final SubTaskDetailAdapter adapter;
	final SubTaskLog entry;
	final Participant talk;

	OpenTalkDetailListener(SubTaskDetailAdapter subTaskDetailAdapter,
			SubTaskLog item, Participant talk) {
		adapter = subTaskDetailAdapter;
		entry = item;
		this.talk = talk;
	}

	public final void onClick(View v) {
		Intent intent = new Intent(adapter.detail, TalkDetailActivity.class);
		// The two boolean extras are fixed for this entry point: text_boolean false and from_desc
		// true tell the detail screen it was opened from a subtask description.
		intent.putExtra("text_boolean", false);
		intent.putExtra("text", entry.text);
		// Uses the display name, falling back to the name when the display name is null or empty.
		String name = "";
		if (talk.displayName != null && !talk.displayName.equals("")) {
			name = talk.displayName;
		} else {
			name = talk.name;
		}
		intent.putExtra("talk_name", name);
		intent.putExtra("talk_time", entry.time);
		intent.putExtra("from_desc", true);
		adapter.detail.startActivity(intent);
	}

}
