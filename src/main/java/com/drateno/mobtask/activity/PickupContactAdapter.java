package com.drateno.mobtask.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.drateno.mobtask.R;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.util.ImageTransform;
import com.drateno.mobtask.view.PinnedHeaderListView;
import com.drateno.mobtask.view.SectionCountIndexer;
import com.drateno.mobtask.view.SwipeItemCallback;

import java.util.List;

/**
 * Contact adapter with section headers
 *
 */
public final class PickupContactAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SwipeItemCallback {
	final PickupContactActivity activity;
	// Header position
	private int headerPosition = -1;
	// Contact list
	private List contacts;
	private SectionCountIndexer indexer;
	private LayoutInflater inflater;
	
	/**
	 * This adapter keeps no checked flags. Rows are only shown and opened.
	 */
	public PickupContactAdapter(final PickupContactActivity activity, List list, SectionCountIndexer sectionInfo, Context context) {
		this.activity = activity;
		this.contacts = list;
		this.indexer = sectionInfo;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public final int getPinnedHeaderState(int position) {
		int direction = 0;
	    // Negative positions get direction 0, and so does the header position while it is set.
	    if (position < 0 || (headerPosition != -1 && headerPosition == position)) {
	       return 0;
	    }
	    headerPosition = -1;
	    // Section of the current position
	    int section = indexer.getSectionForPosition(position);
	    // Start position of the next section
	    int nextSectionPosition = indexer.getPositionForSection(section + 1);
	    // The last row of a section gets 2 and all others get 1. If the next section starts at 3,
	    // position 2 gives 2. With no next section (-1), every row gives 1.
	    if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
	    	// The last item of this section
	    	direction = 2;
	    } else {
	    	direction = 1;
	    }
	    return direction;
	}

	@Override
	public final void configurePinnedHeader(View headerView, int position) {
		// The header shows the indexer's own section title, cast to String, not the name's first
		// letter.
		int section = indexer.getSectionForPosition(position);
		String name = (String) indexer.getSections()[section];
		((TextView)headerView.findViewById(R.id.header_text)).setText(name);
	}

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

	@Override
	public final View getView(int position, View reuseView, ViewGroup parent) {
		PickupViewHolder holder = null;
		if (reuseView == null) {
			reuseView = inflater.inflate(R.layout.contact_list_item, null);
			holder = new PickupViewHolder(this);
			holder.nameView = (TextView) reuseView.findViewById(R.id.contact_name);
			holder.sectionView = (TextView) reuseView.findViewById(R.id.section_header);
			holder.avatarView = (ImageView) reuseView.findViewById(R.id.avatar);
			holder.callView = (ImageView) reuseView.findViewById(R.id.contact_call);
			holder.tagView = (TextView) reuseView.findViewById(R.id.contact_tag);
			reuseView.setTag(holder);
		} else {
			holder = (PickupViewHolder) reuseView.getTag();
		}
		Participant item = (Participant) contacts.get(position);
		int section = indexer.getSectionForPosition(position);
		// First position of the current section
		int sectionStart = indexer.getPositionForSection(section);
		// Only a section's first row shows the header. Others hide it so a recycled view drops any
		// old one.
		if (sectionStart == position) {
			holder.sectionView.setVisibility(View.VISIBLE);
			String name = item.namePinyin.length() > 0 ? item.namePinyin.substring(0, 1) : item.namePinyin;
			holder.sectionView.setText(name.toUpperCase());
		} else {
			holder.sectionView.setVisibility(View.GONE);
		}
		// Shows displayName when present and falls back to name when it is null.
		if (null != item.displayName) {
			holder.nameView.setText(item.displayName);
		} else {
			holder.nameView.setText(item.name);
		}
		// The call icon is always visible. Tapping it asks before calling the contact.
		holder.callView.setVisibility(View.VISIBLE);
		holder.callView.setOnClickListener(new PickupCallClickListener(this, item));
		// A non-empty avatar is loaded as the avatar image. Otherwise a default avatar is picked
		// from mobile.
		if (null != item.avatar && !item.avatar.equals("")) {
			Picasso.with(activity).load(item.avatar)
			.transform(new ImageTransform())
			.into(holder.avatarView);
		} else if (null != item.mobile && !item.mobile.equals("")) {
			// Pick a default avatar from the number
			long value = Long.valueOf(item.mobile);
			// Long.valueOf throws NumberFormatException when mobile is not a plain number. The
			// remainder picks one of six avatars: 13 gives avatar_1 and 12 gives avatar_0. A
			// negative value, such as -7 (remainder -1), also falls to avatar_0.
			if (value % 6 == 1) {
				holder.avatarView.setImageResource(R.drawable.avatar_1);
			} else if (value % 6 == 2) {
				holder.avatarView.setImageResource(R.drawable.avatar_2);
			} else if (value % 6 == 3) {
				holder.avatarView.setImageResource(R.drawable.avatar_3);
			} else if (value % 6 == 4) {
				holder.avatarView.setImageResource(R.drawable.avatar_4);
			} else if (value % 6 == 5) {
				holder.avatarView.setImageResource(R.drawable.avatar_5);
			} else {
				holder.avatarView.setImageResource(R.drawable.avatar_0);
			}
			
		}
		// The tag shows only for type 1. Other rows hide it so recycled views do not keep it.
		if (item.type == 1) {
			holder.tagView.setVisibility(View.VISIBLE);
		} else {
			holder.tagView.setVisibility(View.GONE);
		}
		return reuseView;
	}
	
	@Override
	public final void notifyDataSetChanged () {
		super.notifyDataSetChanged();
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView)view).updatePinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
