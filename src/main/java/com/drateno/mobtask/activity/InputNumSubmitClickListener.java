/*
 * Checks the invite form and sends one invitation. The phone must be numeric and exactly 11
 * characters and the note non-empty; otherwise a toast names the failed check, phone first. A
 * valid pair becomes a one-element JSON array of {mobile, note}, which InviteUserRequest turns
 * into two request strings for executeTask with the INVITEUSERENGINE endpoint.
 */
package com.drateno.mobtask.activity;

import android.view.View;
import android.widget.Toast;

import com.drateno.mobtask.R;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.InviteUserRequest;
import com.drateno.mobtask.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class InputNumSubmitClickListener implements View.OnClickListener {
	final InputNumActivity activity;

	InputNumSubmitClickListener(InputNumActivity inputnumactivity) {
		activity = inputnumactivity;
	}

	@Override
	public final void onClick(View view) {
		String phone = activity.phoneEdit.getText().toString();
		String note = activity.noteEdit.getText().toString();
		
		// The phone must pass isNumeric and be exactly 11 characters. The note only has to be
		// non-empty, so whitespace passes.
		if(AppUtils.isNumeric(phone) && phone.length() == 11) {
			if(!note.equals("")) {
				JSONArray jsonarray = new JSONArray();
				JSONObject jsonobject = new JSONObject();
				try {
					jsonobject.put("mobile", phone);
					jsonobject.put("note", note);
					// Index 0 makes this object the array's only element.
					jsonarray.put(0, jsonobject);
				} catch(JSONException jsonexception) {
					jsonexception.printStackTrace();
				}
				InviteUserRequest r = new InviteUserRequest(activity);
				// data[0] and data[1] pass straight to executeTask; the last argument is 1.
				String[] data = r.inviteUser(jsonarray.toString());
				
				activity.executeTask(ApiEndpoint.INVITEUSERENGINE, data[0], data[1], 1);
			} else {
				Toast.makeText(activity, R.string.tip_invite_words_empty, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, R.string.profile_phone_error, Toast.LENGTH_SHORT).show();
		}
	}
}
