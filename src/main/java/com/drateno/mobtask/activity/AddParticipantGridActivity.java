/*
 * Shows the members of a task in a grid and rebuilds that list each time the screen resumes.
 * refreshItems turns each partner id of the task into a Participant, taking the current user's
 * details from UserPrefs and everyone else's from ContactDao. It appends two placeholder entries
 * when the current user created or executes the task. The back key first leaves select mode, if it
 * is on, before it can close the screen.
 */
package com.drateno.mobtask.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.database.PartnerDao;
import com.drateno.mobtask.database.SubtaskDao;
import com.drateno.mobtask.database.TaskDao;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.model.TaskRecord;
import com.drateno.mobtask.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class AddParticipantGridActivity extends BaseActivity {
	
	String taskId;
	List removedIds;
	
	TaskDao taskDao;
	SubtaskDao subtaskDao;
	PartnerDao partnerDao;
	private ContactDao contactDao;
	 
	/**
	 * While true, a back key press only clears this flag and redraws the grid.
	 */
	boolean selectMode = false;
	/**
	 * True when refreshItems appended the two placeholder entries, which happens only for the
	 * task's creator or executor.
	 */
	boolean hasSelf;
	List items;
	
	AddParticipantGridAdapter adapter;
	private GridView gridView;
	LayoutInflater inflater;

	private UserPrefs userProfile;
	
	/**
	 * Items follow the order of getPartnerUids, with the placeholders always last. The adapter is
	 * created once, given only this activity, and bound to the grid. On later calls it is told the
	 * data changed, because items is a new list object each time.
	 */
	final void refreshItems () {
		
		
		List list = partnerDao.getPartnerUids (taskId);	
		this.items = new ArrayList ();
		for (int i = 0; i < list.size (); i++) {
			String uid = (String)list.get (i);

			if (uid.equals (userProfile.getUid ())) {
				// Arguments map by position: account goes to account, getName to name,
				// getUserMobile to mobile, and the avatar URL to avatar. namePinyin becomes "".
				// displayName is empty, so it falls back to the getName value.
				items.add (new Participant (uid, userProfile.getAccount (), 
						userProfile.getName (), userProfile.getUserMobile (), "", 
						userProfile.getAvatarUrl (), "", "", 0, 0));
			}else {
				Participant contact = this.contactDao.getContactById (uid);
				items.add (contact);
			}
		}
		
		
		TaskRecord task = taskDao.getTask (taskId);
		
		if (task.getCreatorId ().equals (userProfile.getUid ()) || task.getExecutorId ().equals (userProfile.getUid ())) {
			// The first placeholder has every field null; the second carries a fixed marker id.
			// Both are added after the real members.
			Participant contact = new Participant (null, null, null, null, null, null, null, null, 0, 0);
			this.items.add (contact);
			
			contact = new Participant ("0x102x0", null, null, null, null, null, null, null, 0, 0);
			this.items.add (contact);
			this.hasSelf = true;
		}else {
			this.hasSelf = false;
		}

		if (adapter == null) {
			adapter = new AddParticipantGridAdapter (this);
			gridView.setAdapter (adapter);
		}else {
			adapter.notifyDataSetChanged ();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_add_device);
		
		Intent intent = getIntent();		
		taskId = intent.getStringExtra ("main_task_id");
		
		this.inflater = (LayoutInflater)this.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		
		this.taskDao = new TaskDao (this);
		this.subtaskDao = new SubtaskDao (this);
		this.partnerDao = new PartnerDao (this);
		this.contactDao = new ContactDao (this);
		this.userProfile = new UserPrefs (this);
		this.removedIds = new ArrayList ();
		
		this.gridView = (GridView)findViewById (R.id.activity_add_device_grid_view);
		this.gridView.setOnItemClickListener (new AddParticipantGridItemClickListener (this));
		this.gridView.setOnTouchListener (new AddParticipantGridTouchListener (this));
		
		TextView tv = (TextView)findViewById (R.id.layout_base_body_title);
		tv.setText (getString (R.string.task_detail_member));
		
		LinearLayout lLayout = (LinearLayout)findViewById (R.id.layout_base_body_back);
		lLayout.setOnClickListener (new AddParticipantGridBackClickListener (this));
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && selectMode) {
			selectMode = false;
			
			if(adapter != null) {
				adapter.notifyDataSetChanged ();
			}
			
			// Returning false without calling super keeps the activity open.
			return false;
		}
		return super.onKeyDown (keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// onCreate does not load items itself, so reloading here makes the grid reflect the stored
		// partners every time the screen is shown.
		refreshItems ();
	}
}
