/*
 * Shows the phone-book contacts in a list grouped by first pinyin letter, with a side letter
 * index, and handles a server reply that syncs friends. onCreate loads the contacts, sorts a copy
 * and counts contacts per initial for SectionCountIndexer and the adapter. onTaskMessage stores
 * each returned friend in ContactDao and saves any invite text. It then either opens
 * InviteFriendActivity for local contacts whose mobiles the server listed as not yet friends, or
 * finishes. A RESULT_OK from that screen, request 202, finishes this one too.
 */
package com.drateno.mobtask.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.TaskMemberRequest;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.database.PartnerDao;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.prefs.ConfigPrefs;
import com.drateno.mobtask.util.ContactUtils;
import com.drateno.mobtask.view.BladeView;
import com.drateno.mobtask.view.PinnedHeaderListView;
import com.drateno.mobtask.view.SectionCountIndexer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 该类为本地通讯录联系人界面  **/
public class LocalContactActivity extends BaseActivity {
	PinnedHeaderListView contactListView;
	private BladeView bladeView;
	SectionCountIndexer sectionIndexer;
	/**
	 * Per-letter contact counts, indexed in step with BladeView.letters; a letter with no contacts
	 * holds 0.
	 */
	private Integer[] sectionCounts;
	private LinearLayout emptyView;
	private Button inviteButton;
	private PartnerDao partnerDao;
	private ContactDao friendDao;
	/**
	 * Contacts as loaded from the phone book, in load order; onTaskMessage matches server mobiles
	 * against this list, so the invite list keeps this order rather than the sorted one.
	 */
	List contactList;
	LocalContactAdapter adapter;
	/**
	 * Copy of contactList that is sorted and shown; it holds the same Participant objects, so
	 * sorting it leaves contactList's order alone.
	 */
	private List selectedContacts = new ArrayList<Participant>();
	private TaskMemberRequest contactLoader;

	/**
	 * Shows the generic request toast after the base class has handled the result.
	 */
	@Override
	public final void onTaskResult(ApiEndpoint endpoint, Object data) {
		super.onTaskResult(endpoint, data);
		Toast.makeText(this, R.string.msg_request, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Expects a JSON body with code, msg and data. A missing or non-numeric code makes parseInt
	 * throw, and that, like any other parse failure, is caught below and only printed, so the
	 * screen stays open with no message.
	 */
	@Override
	public final void onTaskMessage(ApiEndpoint endpoint, String msg) {
		super.onTaskMessage(endpoint, msg);
		try {
			JSONObject jsonObject = new JSONObject(msg);
			int code = Integer.parseInt(jsonObject.optString("code"));
			String codeMsg = jsonObject.optString("msg");
			if (code == 200) {
				String result = jsonObject.optString("data");
				ContactDao contactDao = new ContactDao(this);
				JSONObject jsonObject2 = new JSONObject(result);
				JSONArray contactJsonArray = new JSONArray(jsonObject2.optString("friend_list"));
				int length = contactJsonArray.length();
				for (int i = 0; i < length; ++i) {
					JSONObject object = contactJsonArray.getJSONObject(i);
					String uid = object.optString("uid");
					String account = object.optString("account");
					String nickname = object.optString("nick_name");
					String eAvatarUrl = object.optString("user_avatar");
					String mobile = object.optString("mobile");
					String note = object.optString("note");
					int available = 0;
					if (object.has("available")) {
						String strAvailable = object.getString("available");
						// The flag is inverted: available "0" stores 1, any other value stores 0,
						// and an absent key also stores 0.
						available = strAvailable.equals("0") ? 1 : 0;
					}
					int isDel = 0;
					if (object.has("isDel")) {
						String strIsDel = object.getString("isDel");
						isDel = Integer.parseInt(strIsDel);
					}
					Participant contact = new Participant(uid, account, nickname,
							mobile, ContactUtils.toPinyin(nickname), eAvatarUrl,
							note, ContactUtils.toPinyin(note), available, isDel);
					// Deleting by uid before saving turns the write into an upsert, so a friend
					// already stored or sent twice ends up as one row.
					contactDao.deleteContactById(uid);
					contactDao.saveContact(contact);
				}

				// Turns array text such as ["111","222"] into 111,222 by stripping brackets and
				// quotes; an empty array becomes an empty string and takes the finish branch.
				String partner = jsonObject2.optString("no_friend").replace("[", "").replace("]", "").replace("\"", "");
				String msgContent = jsonObject2.optString("msg_content");
				if (!TextUtils.isEmpty(msgContent)) {
					ConfigPrefs configPreferences = new ConfigPrefs(this);
					configPreferences.setInviteMsgContent(msgContent);
				}

				if (!TextUtils.isEmpty(partner)) {
					// Commas become semicolons before the split, so either separator yields the
					// same list of mobiles.
					String str = partner.replace(",", ";");
					List list = new ArrayList();
					String[] split = str.split(";");
					int length2 = this.contactList.size();
					// Walks the local list in its own order; the break adds each contact at most
					// once even if its mobile appears twice in the reply.
					for (int i = 0; i < length2; i++) {
						Participant contact = (Participant) this.contactList.get(i);
						for (int j = 0; j < split.length; j++) {
							if (TextUtils.equals(contact.mobile, split[j])) {
								list.add(contact);
								break;
							}
						}
					}
					Intent intent = new Intent(this, InviteFriendActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("invitelist_key", (Serializable) list);
					intent.putExtras(bundle);
					// Request code 202 ties this launch to the check in onActivityResult.
					startActivityForResult(intent, 202);
				} else {
					Toast.makeText(this, R.string.msg_local_contact_done, Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				Toast.makeText(this, codeMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the invite screen closes this one; a cancel returns the user to
		// the contact list.
		if (requestCode == 202 && resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	/**
	 * Builds the title bar, letter index and invite buttons, then loads, sorts and indexes the
	 * phone-book contacts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_invite);
		TextView v = (TextView) findViewById(R.id.txtTitle);
		v.setText(getString(R.string.title_local_contact));
		LinearLayout leftBar = (LinearLayout) findViewById(R.id.layoutLeft);
		leftBar.setOnClickListener(new LocalContactCloseListener(this));
		this.contactListView = (PinnedHeaderListView) findViewById(R.id.dial);
		bladeView = (BladeView) findViewById(R.id.cur_letter);
		bladeView.setOnItemClickListener(new LocalContactSectionListener(this));
		LinearLayout rightBar = (LinearLayout) findViewById(R.id.layout_right);
		rightBar.setVisibility(View.VISIBLE);
		findViewById(R.id.img_add_contact).setVisibility(View.GONE);
		findViewById(R.id.img_invite_contact).setVisibility(View.VISIBLE);
		rightBar.setOnClickListener(new LocalContactInviteListener(this));
		this.inviteButton = (Button) findViewById(R.id.btnInvite);
		this.inviteButton.setOnClickListener(new LocalContactAddListener(this));
		this.emptyView = (LinearLayout) findViewById(R.id.emptyView);
		this.friendDao = new ContactDao(this);
		this.partnerDao = new PartnerDao(this);
		this.contactList = ContactUtils.loadContacts(this);
		// A null or empty load leaves selectedContacts empty, which shows emptyView and skips the
		// index and adapter setup below.
		if ((this.contactList != null) && (this.contactList.size() != 0)) {
			this.selectedContacts.clear();
			this.selectedContacts.addAll(this.contactList);
		}
		if (this.selectedContacts != null) {
			if (this.selectedContacts.size() == 0) {
				this.emptyView.setVisibility(View.VISIBLE);
			} else {
				this.emptyView.setVisibility(View.GONE);
			}
		}
		ContactUtils.sortContacts(this.selectedContacts);
		if (!this.selectedContacts.isEmpty()) {
			// For sorted pinyin li, zhang, zhao, firstList becomes [L, Z], sectionStr "LZ" and
			// countMap L=1, Z=2.
			HashMap countMap = new HashMap();
			ArrayList firstList = new ArrayList();
			String sectionStr = "";
			for (Object contact : selectedContacts) {
				// An empty name, such as a blank phone-book name, is counted under "#".
				String first = ((Participant) contact).namePinyin.length() > 0 ? ((Participant) contact).namePinyin.substring(0, 1).toUpperCase() : "#";
				if (firstList.contains(first)) {
					countMap.put(first,
							((Integer) countMap.get(first)).intValue() + 1);
				} else {
					firstList.add(first);
					sectionStr = sectionStr + first;
					countMap.put(first, 1);
				}
			}
			System.err.println("firsts:" + sectionStr);
			// Counts are copied into a fixed array in BladeView.letters order; an initial that is
			// not among those letters stays in sectionStr but gets no slot.
			sectionCounts = new Integer[ BladeView.letters.length];
			bladeView.setCurSections(sectionStr);

			for (int i = 0; i < BladeView.letters.length; i++) {
				if (countMap.containsKey(BladeView.letters[i])) {
					sectionCounts[i] = ((Integer) countMap
							.get(BladeView.letters[i])).intValue();
				} else {
					sectionCounts[i] = 0;
				}
			}
			sectionIndexer = new SectionCountIndexer(BladeView.letters , sectionCounts);
			// The adapter gets the same selectedContacts list and indexer, and then also serves as
			// the list's scroll listener.
			if (this.adapter == null) {
				this.adapter = new LocalContactAdapter(this, this.selectedContacts,
						this.sectionIndexer, this);
				this.contactListView.setAdapter(adapter);
			} else {
				this.adapter.notifyDataSetChanged();
			}
			this.contactListView.setOnScrollListener(adapter);
			// The header is inflated with the list as parent but not attached, so its layout
			// params resolve without adding it as a child.
			View header = LayoutInflater.from(this).inflate(R.layout.section_list_item, this.contactListView, false);
			this.contactListView.setPinnedHeaderView(header);
		}
		this.contactLoader = new TaskMemberRequest(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
