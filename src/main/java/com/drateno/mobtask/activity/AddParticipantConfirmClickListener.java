/*
 * On the confirm click, collects the ids of checked participants that are not yet in
 * activity.participants and joins them with commas into activity.joinerIds. When at least one id
 * remains, it builds an add-joiner request through participantService and passes the two returned
 * strings to activity.executeTask.
 */
package com.drateno.mobtask.activity;

import android.view.View;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.model.Participant;

import java.util.List;

final class AddParticipantConfirmClickListener implements View.OnClickListener {
	final AddParticipantActivity activity;

	AddParticipantConfirmClickListener(
			AddParticipantActivity addParticipantActivity) {
		activity = addParticipantActivity;
	}

	public final void onClick(View view) {
		List listparticipant = activity.participantAdapter.getCheckedItems();
		StringBuffer stringbuffer = new StringBuffer();
		for (int i = 0; i < listparticipant.size(); i++) {
			String s = ((Participant) listparticipant.get(i)).participantId;
			// Ids already in activity.participants are skipped, so checked ids a, b, c with b
			// already present give "a,c"; if every checked id is present, joinerIds becomes empty
			// and no request is sent.
			if (!activity.participants.contains(s)) {
				if (stringbuffer.length() > 0) {
					stringbuffer.append(",");
				}
				stringbuffer.append(s);
			}
		}

		activity.joinerIds = stringbuffer.toString();
		if (!activity.joinerIds.equals("")) {
			String as[] = activity.participantService.addTaskJoiner(
					activity.taskId, activity.joinerIds);
			activity.executeTask(ApiEndpoint.ADD_TASK_JOINER, as[0], as[1], 1);
		}
	}
}
