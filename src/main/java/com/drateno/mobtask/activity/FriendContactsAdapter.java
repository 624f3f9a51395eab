/*
 * Backs the alphabetical contact list, where each row shows a contact's name and a checkbox, and
 * the first row of a section also shows the upper-cased first letter of namePinyin as a header. A
 * SectionCountIndexer maps positions to sections and back for getView and getPinnedHeaderState.
 * Check state lives in the checked array, indexed like the list, toggled by
 * ContactCheckClickListener and read back by getCheckedContacts. notifyDataSetChanged resets it to
 * all false at the current count. As scroll listener it passes the first visible position to
 * PinnedHeaderListView.updatePinnedHeader.
 */
package com.drateno.mobtask.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drateno.mobtask.R;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.view.CheckableLinearLayout;
import com.drateno.mobtask.view.PinnedHeaderListView;
import com.drateno.mobtask.view.SectionCountIndexer;
import com.drateno.mobtask.view.SwipeItemCallback;

import java.util.ArrayList;
import java.util.List;

public final class FriendContactsAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, SwipeItemCallback {
	final FriendContactsActivity activity;
	private List contacts;
	private SectionCountIndexer sectionIndexer;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Must match contacts by index and length; it is sized only in the constructor and in
	 * notifyDataSetChanged, so call that after the list changes.
	 */
	boolean checked[];
	private int stickyPosition;
	
	public FriendContactsAdapter(FriendContactsActivity baseactivity, List l,
			SectionCountIndexer sectionindexer, Context context1) {
		super();
		stickyPosition = -1;
		activity = baseactivity;
		contacts = l;
		sectionIndexer = sectionindexer;
		context = context1;
		inflater = LayoutInflater.from(context1);
		checked = new boolean[l.size()];
		for(int i = 0; i < l.size(); i++) {
			checked[i] = false;
		}
	}
	
	@Override
	public final int getPinnedHeaderState(int i) {
		int direction;
		if(i >= 0 && (stickyPosition == -1 || stickyPosition != i)) {
			direction = 1;
			stickyPosition = -1;
			int section = sectionIndexer.getSectionForPosition(i);
			
			int nextSectionPosition = sectionIndexer.getPositionForSection(section + 1);
			
			if(nextSectionPosition != -1 && i == nextSectionPosition - 1) {
				direction = 2;
			}
		} else {
			direction = 0;
		}
		return direction;
	}
	
	/**
	 * Collects the checked contacts in list order; the result is empty when none are checked.
	 */
	public final List getCheckedContacts() {
		List al = new ArrayList();
		for(int i = 0; i < checked.length; i++) {
			if(checked[i]) {
				al.add(contacts.get(i));
			}
		}
		return al;
	}
	
	@Override
	public final void configurePinnedHeader(View view, int i) {
		// The header shows the upper-cased first character of namePinyin, or nothing when it is
		// empty; namePinyin must not be null.
		Participant contact = (Participant)contacts.get(i);
		TextView textView = (TextView) view.findViewById(R.id.profile_icon_text);
		String nameInitial = "";
		if(contact.namePinyin.length() > 0)
			nameInitial = contact.namePinyin.substring(0, 1);
		else
			nameInitial = contact.namePinyin;
		textView.setText(nameInitial.toUpperCase());
	}
	
	@Override
	public final int getCount() {
		if(contacts == null) {
			return 0;
		} else {
			return contacts.size();
		}
	}
	
	@Override
	public final Object getItem(int i) {
		return contacts.get(i);
	}

	@Override
	public final long getItemId(int i) {
		// The position doubles as the id, so ids shift when the list changes.
		return i;
	}
	
	@Override
	public final View getView(int i, View view, ViewGroup viewgroup) {
		ContactViewHolder contactViewHolder;
		// Only a fresh row is inflated and wired to its holder; a recycled row reuses the holder
		// from its tag.
		if(view == null) {
			view = inflater.inflate(R.layout.participant_row, null);
			contactViewHolder = new ContactViewHolder(this);
			contactViewHolder.nameText = (TextView) view.findViewById(R.id.participant_name);
			contactViewHolder.checkBox = (CheckableLinearLayout) view.findViewById(R.id.check_view);
			contactViewHolder.sectionText = (TextView) view
					.findViewById(R.id.header);
			view.setTag(contactViewHolder);
		} else {
			contactViewHolder = (ContactViewHolder) view.getTag();
		}

		Participant contact = (Participant)contacts.get(i);
		
		int sectionIndex = sectionIndexer.getSectionForPosition(i);
		
		int positionForSection = sectionIndexer.getPositionForSection(sectionIndex);
		
		// Only the row that starts its section shows the header; e.g. if a section starts at 5,
		// row 5 shows the letter and row 6 hides it.
		if(positionForSection == i) {
			contactViewHolder.sectionText.setVisibility(View.VISIBLE);
			String nameInitial = "";
			if (contact.namePinyin.length() > 0) {
				nameInitial = contact.namePinyin.substring(0, 1);
			} else {
				nameInitial = contact.namePinyin;
			}
			contactViewHolder.sectionText.setText(nameInitial.toUpperCase());
		} else {
			contactViewHolder.sectionText.setVisibility(View.GONE);
		}
		contactViewHolder.checkBox.setChecked(checked[i]);
		// nameText shows the contact's name field.
		contactViewHolder.nameText.setText(contact.name);
		
		// A new listener on every bind, so a recycled view toggles the position it now shows, not
		// the one it was made for.
		contactViewHolder.checkBox.setOnClickListener(new ContactCheckClickListener(this, i));
		return view;
	}

	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Any data change drops all selections; ContactsClearClickListener relies on this to clear
		// them.
		checked = new boolean[getCount()];
		for(int i = 0; i < checked.length; i++) {
			checked[i] = false;
		}
	}

	@Override
	public final void onScroll(AbsListView abslistview, int i, int j, int k) {
		if(abslistview instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) abslistview).updatePinnedHeader(i);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView abslistview, int i) {
	}

}
