/*
 * Lets the user pick contacts to add as participants of the task whose id arrives in the
 * main_task_id extra. onCreate builds the DAOs; refreshList then loads contacts of type "0", sorts
 * them, counts them per initial letter for the side index bar and section headers, and creates the
 * list adapter with the task's existing partner ids. The confirm button is enabled only while the
 * adapter reports checked items. When the server answers the ADD_TASK_JOINER call with code 200,
 * onTaskMessage stores each checked contact as a local partner of the task and closes the screen.
 */
package com.drateno.mobtask.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.TaskMemberRequest;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.database.PartnerDao;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.util.ContactUtils;
import com.drateno.mobtask.view.BladeView;
import com.drateno.mobtask.view.PinnedHeaderListView;
import com.drateno.mobtask.view.SectionCountIndexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddParticipantActivity extends BaseActivity {
	/**
	 * Replaced by refreshList with the sorted contacts; elements are read as Participant.
	 */
	private List contacts = new ArrayList (); 
	
	private PartnerDao partnerDao;
	private ContactDao contactDao;
	TaskMemberRequest participantService;
	ParticipantListAdapter participantAdapter;
	SectionCountIndexer sectionAdapter;
	private BladeView sideBar;
	/**
	 * Holds one count per entry of BladeView.letters, in the same order, filled by refreshList.
	 */
	private Integer[] sectionCounts;
	private Button confirmButton; 
	
	PinnedHeaderListView participantList;
	String joinerIds = "";
	String taskId = "";
	List participants;
	
	/**
	 * Builds section data from the first character of each contact's namePinyin, upper-cased, so
	 * every contact needs a non-empty namePinyin. Example: pinyin names li, liu and wang give
	 * sectionLetters "LW" and counts L=2, W=1, and every other letter in BladeView.letters gets 0.
	 * With no contacts nothing is set up and participantAdapter stays null.
	 */
	private void refreshList() {
		this.contacts = contactDao.loadContactsByType ("0");
		
		// Sorting before counting makes sectionLetters follow the order in which the list shows
		// the letters.
		ContactUtils.sortContacts(contacts);
	
		if (!this.contacts.isEmpty ()) {
	
			Map<String, Integer> countMap = new HashMap<String, Integer>();
			List<String>sectionNames = new ArrayList<String>();
	
			String sectionLetters = "";
	
			Participant currentContact;
			for (Iterator<Participant> iterator = 
					this.contacts.iterator (); iterator.hasNext ();) {
			
				currentContact = iterator.next ();
				
				String key = currentContact.namePinyin.substring (0, 1).toUpperCase ();
				if (sectionNames.contains (key)) {
					countMap.put (key, countMap.get (key) + 1);
				} else {
					sectionNames.add (key);
					countMap.put (key, 1);
					sectionLetters += key;
				}
			}
	
			sectionCounts = new Integer [BladeView.letters.length];
	
			sideBar.setCurSections (sectionLetters);
			for (int i = 0; i < BladeView.letters.length; i++) {
	
				if (countMap.containsKey (BladeView.letters [i])) {
					sectionCounts [i] = countMap.get (BladeView.letters [i]);
				}else {
					sectionCounts [i] = 0;
				}
			}
	
			this.sectionAdapter = 
					new SectionCountIndexer (BladeView.letters, sectionCounts);
	
			// The adapter and the partner id list are built only once; later calls just tell the
			// existing adapter to redraw.
			if (participantAdapter == null) {
				participants = this.partnerDao.getPartnerUids(taskId);
				participantAdapter = new ParticipantListAdapter (this, 
						this.contacts, 
						this.sectionAdapter, 
						this, participants);
				participantList.setAdapter (participantAdapter);
			}else {
				participantAdapter.notifyDataSetChanged();
			}
			participantList.setOnScrollListener (participantAdapter);
			// set participantList header view
			participantList.setPinnedHeaderView (LayoutInflater.from (this).inflate (R.layout.item_contact_header, participantList, false));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.activity_add_participant);
        
		Intent intent = getIntent();
		taskId = intent.getStringExtra ("main_task_id");
		
		TextView tView = (TextView)findViewById (R.id.layout_base_body_title);
		tView.setText (getString (R.string.add_participant_title));
		
		TextView tButton = (TextView)findViewById (R.id.activity_add_task_member_confirm_button);
		tButton.setText (getString (R.string.add_partner_title));
		
		LinearLayout lLayout = (LinearLayout)findViewById (R.id.layout_base_body_back);
		lLayout.setOnClickListener (new AddParticipantCloseListener (this));
		
		participantList = (PinnedHeaderListView)findViewById (R.id.activity_add_participant_list);
		
		this.sideBar = (BladeView)findViewById(R.id.activity_add_participant_sb_view);
		this.sideBar.setOnItemClickListener (new AddParticipantSideBarListener (this));
		
		this.confirmButton = (Button)findViewById (R.id.activity_add_task_member_confirm_button);
		confirmButton.setOnClickListener (new AddParticipantConfirmClickListener (this));
		
		// Starts empty so the field is not null before refreshList replaces it with the task's
		// partner ids.
		participants = new ArrayList ();
		contactDao = new ContactDao (this);
		
		partnerDao = new PartnerDao (this);
		
		refreshList ();
		
		participantService = new TaskMemberRequest (this);
		
		// Runs after refreshList so the adapter exists when there are contacts. With none, the
		// check is skipped and the button keeps its layout state.
		updateConfirmButton();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Enables the confirm button with the normal background and white text when at least one
	 * contact is checked. Otherwise it disables the button with the grey background and text.
	 * Nothing changes while the adapter is null.
	 */
	public final void updateConfirmButton () {
		if (this.participantAdapter != null) {
			List<Participant> checkedItems = this.participantAdapter.getCheckedItems ();

			if (checkedItems.size () != 0) {
				this.confirmButton.setEnabled (true);
				this.confirmButton.setBackgroundResource (R.drawable.btn_bg);
				this.confirmButton.setTextColor (Color.parseColor ("#ffffff"));
			}else {
				this.confirmButton.setEnabled (false);
				this.confirmButton.setBackgroundResource (R.drawable.btn_bg_disabled);
				this.confirmButton.setTextColor (Color.parseColor ("#898989"));
			}
		}
	
	}
	
	@Override
	public final void onTaskMessage (ApiEndpoint endPoint, String s) {
		
		// Only the add-joiner reply is handled. A reply without a code, or with a code other than
		// 200, leaves the screen open and stores nothing.
		if (endPoint == ApiEndpoint.ADD_TASK_JOINER) {
			
			try {
				JSONObject localJSONObject = new JSONObject(s);
				if ((localJSONObject.has("code"))) {
					String code = localJSONObject.optString("code");
					if (Integer.parseInt(code) == 200) {			
						
						PartnerDao localContactDao = new PartnerDao(this);	
						
						List checkedItems = participantAdapter.getCheckedItems ();
						
						for (int i = 0; i < checkedItems.size(); i++) {
							Participant contact = (Participant)checkedItems.get (i);

							String pUid = contact.participantId;
							
							localContactDao.addPartner(taskId, pUid);
						
						}
						
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
}
