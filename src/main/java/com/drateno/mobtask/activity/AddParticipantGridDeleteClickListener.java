/*
 * Removes one participant from a task. It deletes the matching row from partner_table, records the
 * id in activity.removedIds, refreshes the grid through refreshItems, and then sends a
 * delete-joiner request built by TaskMemberRequest through activity.executeTask.
 */
package com.drateno.mobtask.activity;

import android.view.View;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.TaskMemberRequest;
import com.drateno.mobtask.database.PartnerDao;
import com.drateno.mobtask.model.Participant;

final class AddParticipantGridDeleteClickListener implements View.OnClickListener {
	final AddParticipantGridAdapter owner;

	final Participant item;

	AddParticipantGridDeleteClickListener(
            AddParticipantGridAdapter addParticipantGridAdapter, Participant participant) {
		owner = addParticipantGridAdapter;
		item = participant;
	}

	public final void onClick(View view) {
		PartnerDao partnerDao = owner.activity.partnerDao;
        String taskId = owner.activity.taskId;
        String participant_uid = item.participantId;
        // The row is matched on both the task id and the participant uid, so the same person stays
        // listed under other tasks.
        partnerDao.db.delete("partner_table", "partner_task_id = ? and partner_uid =? ",
                new String[]{taskId, participant_uid});
		// The id is added to activity.removedIds before refreshItems runs.
		owner.activity.removedIds
				.add(item.participantId);
		owner.activity.refreshItems();
		// The request is built only after the local delete and the refresh, so the grid reflects
		// the removal before anything is sent.
		String as[] = (new TaskMemberRequest(owner.activity))
				.deleteTaskJoiner(owner.activity.taskId,
						item.participantId);
		owner.activity.executeTask(ApiEndpoint.DEL_TASK_JOINER,
				as[0], as[1], 0);
	}
}
