/*
 * Feeds a sectioned contact list for inviting friends, where each row shows name, mobile and a
 * check toggle, and the first row of a section also shows an upper-case initial taken from
 * namePinyin. A SectionCountIndexer maps positions to sections for both the inline headers and the
 * pinned header state. The checked array runs parallel to the contact list: each row's
 * InviteFriendCheckListener flips its entry, and getCheckedContacts reads it back. Scrolling
 * passes the first visible position to a PinnedHeaderListView so it can redraw its header.
 */
package com.drateno.mobtask.activity;

import android.content.Context;
import android.text.TextUtils;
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

/**
 * Contact adapter with section headers
 *
 */
public final class InviteFriendAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SwipeItemCallback {
	/**
	 * Row check listeners reach the activity through this field to call updateInviteButton after a
	 * toggle.
	 */
	final InviteFriendActivity activity;
	// Header position
	private int headerPosition = -1;
	// Contact list
	private List contacts;
	/**
	 * Supplies the section of a position and the first position of a section; getPinnedHeaderState
	 * treats -1 from getPositionForSection as no next section.
	 */
	private SectionCountIndexer indexer;
	private LayoutInflater inflater;
	private Context context;
	// Checked flag
	boolean[] checked;
	
	/**
	 * The list must be non-null, because its size sets the length of the checked array. Every
	 * contact starts checked.
	 */
	public InviteFriendAdapter(final InviteFriendActivity activity, List list, SectionCountIndexer sectionInfo, Context context) {
		this.activity = activity;
		this.contacts = list;
		this.indexer = sectionInfo;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// All checked
		checked = new boolean[list.size()];
		for (int i = 0; i < list.size(); i ++) {
			checked[i] = true;
		}
	}
	
	/**
	 * Returns 0 for a negative position, 2 for the row just before the next section's start, and 1
	 * otherwise. For example, with sections starting at 0 and 5, position 4 gives 2 and position 3
	 * gives 1. When the indexer reports -1 for the next section, the result is 1. headerPosition
	 * is only ever set to -1 in this class, so the early return happens only for negative
	 * positions.
	 */
	@Override
	public final int getPinnedHeaderState(int position) {
		int direction = 0;
	    if (position < 0 || (headerPosition != -1 && headerPosition == position)) {
	       return 0;
	    }
	    headerPosition = -1;
	    // Section of the current position
	    int section = indexer.getSectionForPosition(position);
	    // Start position of the next section
	    int nextSectionPosition = indexer.getPositionForSection(section + 1);
	    if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
	    	// The last item of this section
	    	direction = 2;
	    } else {
	    	direction = 1;
	    }
	    return direction;
	}
	
	/**
	 * Returns a new list of the contacts whose flag is set, in list order; it is empty when
	 * nothing is checked.
	 */
	public final List getCheckedContacts() {
		List result = new ArrayList();
		for (int i = 0; i < checked.length; i ++) {
			if (checked[i]) {
				result.add(contacts.get(i));
			}
		}
		return result;
	}

	/**
	 * Uses the upper-cased first character of namePinyin; a null or empty namePinyin leaves the
	 * header's previous text unchanged.
	 */
	@Override
	public final void configurePinnedHeader(View headerView, int position) {
		if (!TextUtils.isEmpty(((Participant) contacts.get(position)).namePinyin)) {
			String firstLetter = ((Participant) contacts.get(position)).namePinyin.substring(0, 1).toUpperCase();
			((TextView)headerView.findViewById(R.id.header_text)).setText(firstLetter);
		}
	}

	/**
	 * A null list counts as empty.
	 */
	@Override
	public final int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public final Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the holder cached in the tag of a recycled row; otherwise it inflates a new row and
	 * caches the row's child views in its tag.
	 */
	@Override
	public final View getView(int position, View reuseView, ViewGroup parent) {
		InviteFriendViewHolder holder = null;
		if (reuseView == null) {
			reuseView = inflater.inflate(R.layout.contact_invite_list_item, null);
			holder = new InviteFriendViewHolder(this);
			holder.nameView = (TextView) reuseView.findViewById(R.id.contact_name);
			holder.mobileView = (TextView) reuseView.findViewById(R.id.contact_phone);
			holder.checkBox = (CheckableLinearLayout) reuseView.findViewById(R.id.check_icon);
			holder.sectionView = (TextView) reuseView.findViewById(R.id.section_header);
			reuseView.setTag(holder);
		} else {
			holder = (InviteFriendViewHolder) reuseView.getTag();
		}
		Participant item = (Participant) contacts.get(position);
		int section = indexer.getSectionForPosition(position);
		// First position of the current section
		int nextSectionPosition = indexer.getPositionForSection(section);
		// Only the section's first row shows the header. For example, a section starting at 5
		// shows its initial on row 5 and hides it on rows 6 and later.
		if (nextSectionPosition == position) {
			holder.sectionView.setVisibility(View.VISIBLE);
			// An empty namePinyin gives an empty header; namePinyin must not be null here.
			String name = item.namePinyin.length() > 0 ? item.namePinyin.substring(0, 1) : item.namePinyin;
			holder.sectionView.setText(name.toUpperCase());
		} else {
			holder.sectionView.setVisibility(View.GONE);
		}
		// The state comes from the checked array, not from the recycled view, so a reused row
		// shows the state of its new position.
		holder.checkBox.setChecked(checked[position]);
		holder.nameView.setText(item.name);
		holder.mobileView.setText(item.mobile);
		// A new listener on each bind ties the click to this position and replaces the one the
		// recycled row carried.
		holder.checkBox.setOnClickListener(new InviteFriendCheckListener(this, position));
		return reuseView;
	}
	
	/**
	 * Resizes the checked array to the current count and clears every flag. Any data change
	 * therefore drops both the all-checked start and earlier choices.
	 */
	@Override
	public final void notifyDataSetChanged () {
		super.notifyDataSetChanged();
		checked = new boolean[getCount()];
		for (int i = 0; i < checked.length; i++) {
			checked[i] = false;
		}
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView receives the first visible position; other list views are
		// left alone.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView)view).updatePinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
