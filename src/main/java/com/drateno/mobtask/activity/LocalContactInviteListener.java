/*
 * Sends the checked local contacts as an invite request. Each contact becomes a JSON object of
 * mobile and note, InviteUserRequest turns the serialised array into two parameters, and the
 * activity runs the INVITEUSERENGINE task with them and the value 1. Nothing is sent when no
 * contact is checked.
 */
package com.drateno.mobtask.activity;

import android.view.View;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.InviteUserRequest;
import com.drateno.mobtask.model.Participant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LocalContactInviteListener implements View.OnClickListener {
	final LocalContactActivity activity;
	
	LocalContactInviteListener(final LocalContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		List<Participant> checked = activity.adapter.getCheckedContacts();
		if (checked.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < checked.size(); i++) {
				JSONObject obj = new JSONObject();
				try {
					// Each entry pairs "mobile" from mobile with "note" from name. For example:
					// [{"mobile":"111","note":"A"}].
					obj.put("mobile", checked.get(i).mobile);
					obj.put("note", checked.get(i).name);
				
				    jsonArray.put(i, obj);
				} catch (JSONException e) {
					// A failed put is only printed, and the loop goes on with the next contact.
					e.printStackTrace();
				}
				
			}
			String[] params = new InviteUserRequest(activity).inviteUser(jsonArray.toString());
        	activity.executeTask(ApiEndpoint.INVITEUSERENGINE, params[0], params[1], 1);
		}
	}
}
