/*
 * Routes grid taps; when hasSelf is set, the last two positions act as controls and the others
 * open a contact. With 5 items, for example, position 3 opens AddParticipantActivity for taskId
 * and position 4 toggles select mode. Positions 0 to 2 open ContactsDetailActivity with the item
 * passed as "contact_detail", but only outside select mode.
 */
package com.drateno.mobtask.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

final class AddParticipantGridItemClickListener implements
		AdapterView.OnItemClickListener {
	final AddParticipantGridActivity activity;

	AddParticipantGridItemClickListener(
			AddParticipantGridActivity addParticipantGridActivity) {
		activity = addParticipantGridActivity;
	}

	public final void onItemClick(AdapterView adapterview, View view, int i,
			long l) {
		// Without hasSelf neither control check matches, so every position is treated as a
		// contact.
		if (i == activity.items.size() - 2 && activity.hasSelf) {
			activity.selectMode = false;
			Intent intent = new Intent(activity,
						AddParticipantActivity.class);
			intent.putExtra("main_task_id", activity.taskId);
			activity.startActivity(intent);
			return;
		}
		if (i == activity.items.size() - 1 && activity.hasSelf) {
			if (activity.selectMode) {
				activity.selectMode = false;
			} else {
				activity.selectMode = true;
			}
			activity.adapter.notifyDataSetChanged();
			return;
		}
		if (!activity.selectMode) {
			Intent intent1 = new Intent(activity,
						ContactsDetailActivity.class);
			intent1.putExtra("contact_detail",
						(Serializable) activity.items.get(i));
			activity.startActivity(intent1);
			return;
		} else {
			return;
		}
	}
}
