/*
 * Fetches the contact list from the server on a background thread and mirrors it into the local
 * contact table. TaskMemberRequest builds the request, BaseHttpRequest posts it, and each returned
 * entry replaces any stored row for the same contact. The row is matched by uid, or by mobile
 * number when the uid is empty.
 */
package com.drateno.mobtask.service;

import com.drateno.mobtask.api.request.BaseHttpRequest;
import com.drateno.mobtask.api.request.TaskMemberRequest;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.util.ContactUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ContactSyncTask implements Runnable {
	final MobTaskService service;

	ContactSyncTask(MobTaskService service) {
		this.service = service;
	}

	@Override
	public void run() {
		TaskMemberRequest mem = new TaskMemberRequest(service);
		String[] infos = mem.fetchContacts();
		String reString =new BaseHttpRequest(service).postRequest(infos[0], infos[1]);
		// With no response the local table is left untouched.
		if(reString == null) return ;
		try {
			JSONObject object = new JSONObject(reString);
			int code = Integer.parseInt(object.optString("code"));
			// Only a reply with code 200 and a data object is applied; any other reply is ignored.
			if(code == 200 && object.has("data")){
				ContactDao db = new ContactDao(service);
				JSONObject data = object.getJSONObject("data");
				if(data.has("contact_list")){
					JSONArray list = data.getJSONArray("contact_list");
					for(int i=0;i<list.length();i++){
						JSONObject ob = list.getJSONObject(i);
						String id = "";
						if(ob.has("uid"))id = ob.getString("uid");
						String accnout = "";
						if(ob.has("account"))accnout = ob.getString("account");
						String name = "";
						if(ob.has("name"))name = ob.getString("name");
						String mobile = "";
						if(ob.has("mobile"))mobile = ob.getString("mobile");
						String icon = "";
						if(ob.has("avatar"))icon = ob.getString("avatar");
						String note = "";
						if(ob.has("person_note"))note=ob.getString("person_note");
						int isAdmin = 0;
						// The flag is inverted: available "0" stores isAdmin 1, and any other
						// value stores 0.
						if(ob.has("available"))isAdmin=ob.getString("available").equals("0") ? 1:0;
						int isDel = 0;
						if(ob.has("isDel"))isDel = Integer.parseInt(ob.getString("isDel"));
						// Deleting before saving makes a repeated sync replace a contact rather
						// than duplicate it; entries with no uid are matched by mobile number
						// instead.
						if(id.equals("")){
							db.deleteContactByMobile(mobile);
						} else 
						db.deleteContactById(id);
						// Pinyin forms of the name and the note are stored with the row, next to
						// the originals.
						db.saveContact(new Participant(id, accnout, name, mobile, ContactUtils.toPinyin(name), 
								icon,note,ContactUtils.toPinyin(note),isAdmin, isDel));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
