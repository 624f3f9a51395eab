/*
 * Feeds the local contact list, where each row shows name, mobile and a check toggle, and the
 * first row of a section shows an upper-case initial from namePinyin. A SectionCountIndexer gives
 * both the inline section headers and the pinned header state. The checked array parallels the
 * contact list: LocalContactCheckListener flips entries, and getCheckedContacts reads the checked
 * contacts back for the invite request. Scroll events pass the first visible position to a
 * PinnedHeaderListView.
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
public final class LocalContactAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SwipeItemCallback {
	final LocalContactActivity activity;
	// Header position
	private int headerPosition = -1;
	// Contact list
	private List contacts;
	/**
	 * getPinnedHeaderState reads -1 from getPositionForSection as meaning there is no next
	 * section.
	 */
	private SectionCountIndexer indexer;
	private LayoutInflater inflater;
	private Context context;
	// Checked flag
	boolean[] checked;
	
	/**
	 * The list must be non-null, because its size sets the length of the checked array. No contact
	 * starts checked.
	 */
	public LocalContactAdapter(final LocalContactActivity activity, List list, SectionCountIndexer sectionInfo, Context context) {
		this.activity = activity;
		this.contacts = list;
		this.indexer = sectionInfo;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// None checked
		checked = new boolean[list.size()];
		for (int i = 0; i < list.size(); i ++) {
			checked[i] = false;
		}
	}
	
	/**
	 * Gives 0 for a negative position, 2 for the last row before the next section starts, and 1
	 * otherwise. For example, with sections at 0 and 5, position 4 gives 2 and position 2 gives 1.
	 * A next-section start of -1 yields 1. headerPosition is only assigned -1 here, so only
	 * negative positions take the early return.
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
	 * Builds a new list of the flagged contacts in list order; it is empty when none is checked.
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

	@Override
	public final void configurePinnedHeader(View headerView, int position) {
		// A null or empty namePinyin leaves the header text as it was; otherwise the header shows
		// the first character in upper case.
		if (!TextUtils.isEmpty(((Participant) contacts.get(position)).namePinyin)) {
			String firstLetter = ((Participant) contacts.get(position)).namePinyin.substring(0, 1).toUpperCase();
			((TextView)headerView.findViewById(R.id.header_text)).setText(firstLetter);
		}
	}

	@Override
	public final int getCount() {
		// A null list counts as zero rows.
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
	 * A recycled row keeps its holder in the tag; a new row is inflated, and its child views are
	 * looked up once and stored there.
	 */
	@Override
	public final View getView(int position, View reuseView, ViewGroup parent) {
		LocalContactViewHolder holder = null;
		if (reuseView == null) {
			reuseView = inflater.inflate(R.layout.contact_invite_list_item, null);
			holder = new LocalContactViewHolder(this);
			holder.nameView = (TextView) reuseView.findViewById(R.id.contact_name);
			holder.mobileView = (TextView) reuseView.findViewById(R.id.contact_phone);
			holder.checkBox = (CheckableLinearLayout) reuseView.findViewById(R.id.check_icon);
			holder.sectionView = (TextView) reuseView.findViewById(R.id.section_header);
			reuseView.setTag(holder);
		} else {
			holder = (LocalContactViewHolder) reuseView.getTag();
		}
		Participant item = (Participant) contacts.get(position);
		int section = indexer.getSectionForPosition(position);
		// First position of the current section
		int nextSectionPosition = indexer.getPositionForSection(section);
		// The header shows only when this position is its section's first row. For example, rows
		// 5, 6 and 7 of a section starting at 5 show it on row 5 only.
		if (nextSectionPosition == position) {
			holder.sectionView.setVisibility(View.VISIBLE);
			// TextUtils.isEmpty covers both null and empty namePinyin, and either one gives an
			// empty header.
			String name = !TextUtils.isEmpty(item.namePinyin) ? item.namePinyin.substring(0, 1) : "";
			holder.sectionView.setText(name.toUpperCase());
		} else {
			holder.sectionView.setVisibility(View.GONE);
		}
		// The state is taken from the checked array, so a recycled row does not carry over the
		// previous position's state.
		holder.checkBox.setChecked(checked[position]);
		holder.nameView.setText(item.name);
		holder.mobileView.setText(item.mobile);
		// The listener is replaced on each bind so a click toggles the flag of the position now
		// shown.
		holder.checkBox.setOnClickListener(new LocalContactCheckListener(this, position));
		return reuseView;
	}
	
	/**
	 * Resets checked to the new count with every flag false, so earlier choices are lost on any
	 * data change.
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
		// List views other than PinnedHeaderListView are ignored.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView)view).updatePinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
