/*
 * Feeds a letter-sectioned, pinned-header participant list for AddParticipantActivity and tracks
 * which rows are checked. checkedStates runs parallel to items by index: the constructor seeds it,
 * ParticipantCheckClickListener toggles it, getCheckedItems reads it and notifyDataSetChanged
 * clears it. sideBar maps sections to positions for the row headers and the pinned header, and
 * onScroll passes the first visible position to PinnedHeaderListView.
 */
package com.drateno.mobtask.activity;

import android.annotation.SuppressLint;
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
import com.drateno.mobtask.view.CheckableLinearLayout;
import com.drateno.mobtask.view.PinnedHeaderListView;
import com.drateno.mobtask.view.SectionCountIndexer;
import com.drateno.mobtask.view.SwipeItemCallback;

import java.util.ArrayList;
import java.util.List;

public final class ParticipantListAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, SwipeItemCallback {
	/**
	 * 被选中的条目位置
	 */
	private int selectedPosition = -1;
	/**
	 * 分组索引
	 */
	private SectionCountIndexer sideBar;

	/**
	 * 布局填充器
	 */
	private LayoutInflater inflater;

	/**
	 * 是否被选中
	 */
	boolean[] checkedStates;
	/**
	 * A raw list of Participant; index i here matches checkedStates[i], so the two must keep the
	 * same length.
	 */
	@SuppressWarnings("rawtypes")
	private List items;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 添加参与者界面
	 */
	final AddParticipantActivity activity;

	/**
	 * 赋值.
	 *
	 * @param addParticipantActivity 添加参与者界面
	 * @param list 参与者列表
	 * @param sections 分组索引
	 * @param context 上下文
	 * @param arraylist 初始选中的参与者 id
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ParticipantListAdapter(
			AddParticipantActivity addParticipantActivity, List list,
			SectionCountIndexer sections, Context context, List arraylist) {
		// A row starts checked only if its participantId is in arraylist; for ids [u2] and rows
		// u1, u2, u3, the flags are false, true, false.
		activity = addParticipantActivity;
		items = list;
		sideBar = sections;
		this.context = context;
		inflater = LayoutInflater.from(context);
		checkedStates = new boolean[list.size()];
		for (int i = 0; i < list.size(); i++)
			if (arraylist
					.contains(((Participant) list.get(i)).participantId))
				checkedStates[i] = true;
			else
				checkedStates[i] = false;
	}

	/* (non-Javadoc)
	 * @see com.drateno.mobtask.view.SwipeItemCallback#getPinnedHeaderState(int)
	 */
	public final int getPinnedHeaderState(int position) {
		// Returns 0 for a negative position or one equal to a remembered selectedPosition.
		// Otherwise it clears selectedPosition and returns 2 when the position is the last row
		// before the next section starts, and 1 in every other case. With section 0 on rows 0 to 4
		// and section 1 starting at 5, row 4 gives 2 and row 2 gives 1; when getPositionForSection
		// returns -1 for the next section, the result is 1.
		int direction;

		if (position >= 0 && (selectedPosition == -1 || selectedPosition != position)) {
			selectedPosition = -1;
			int section = sideBar.getSectionForPosition(position);
			int nextSectionStart = sideBar.getPositionForSection(section + 1);
			if (nextSectionStart != -1 && position == nextSectionStart - 1)
				direction = 2;
			else
				direction = 1;
		} else {
			direction = 0;
		}
		return direction;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final List getCheckedItems() {
		// Collects the items whose flag is set, in list order; the list is empty when nothing is
		// checked.
		List arraylist = new ArrayList();
		for (int i = 0; i < checkedStates.length; i++)
			if (checkedStates[i])
				arraylist.add(items.get(i));
		return arraylist;
	}

	@SuppressWarnings("deprecation")
	public final void configurePinnedHeader(View view, int i) {
		TextView mTextView = (TextView) view
				.findViewById(R.id.calendar_task_menu_title);

		// The header title is the section object at the given position's section index, cast to
		// String.
		int j = sideBar.getSectionForPosition(i);
		String s = (String) sideBar.getSections()[j];
		mTextView.setText(s);
	}

	@SuppressWarnings("rawtypes")
	public final int getCount() {
		// A null items list counts as zero rows.
		int i = 0;

		if (items != null) {
			i = items.size();
		}
		return i;
	}

	@SuppressWarnings("rawtypes")
	public final Object getItem(int i) {
		return items.get(i);
	}

	public final long getItemId(int i) {
		return i;
	}

	@SuppressLint("DefaultLocale")
	public final View getView(int i, View view, ViewGroup viewgroup) {
		View view1 = view;
		ParticipantViewHolder particpantviewholder = null;

		// Child views are looked up once at inflation and kept in a ParticipantViewHolder set as
		// the view's tag, which recycled views reuse.
		if (view1 == null) {
			view1 = inflater.inflate(
					R.layout.pin_header_listview_item_users_name_giver, null);
			particpantviewholder = new ParticipantViewHolder(this);
			particpantviewholder.name = (TextView) view1
					.findViewById(R.id.chooseCallitems_tv_name);
			particpantviewholder.avatar = (ImageView) view1
					.findViewById(R.id.chooseCallitems_img_photo);
			particpantviewholder.uncheckedIcon = (ImageView) view1
					.findViewById(R.id.uncheck);
			particpantviewholder.checkedIcon = (ImageView) view1
					.findViewById(R.id.check);

			particpantviewholder.checkBox = (CheckableLinearLayout) view1
					.findViewById(R.id.ll_addparticipant_item);
			particpantviewholder.label = (TextView) view1
					.findViewById(R.id.header_name_add_participant);
			view1.setTag(particpantviewholder);
		} else {
			particpantviewholder = (ParticipantViewHolder) view1.getTag();
		}
		@SuppressWarnings("unchecked")
		Participant participant = (Participant) items.get(i);
		// The letter header shows only on the first row of a section and uses the first character
		// of namePinyin, upper-cased; the row text itself is the name.
		int j = sideBar.getSectionForPosition(i);
		if (sideBar.getPositionForSection(j) == i) {
			particpantviewholder.label.setVisibility(View.VISIBLE);
			String s = participant.namePinyin;
			// An empty namePinyin skips the substring and produces an empty header.
			if (s.length() > 0) {
				s = s.substring(0, 1);
			}
			particpantviewholder.label.setText(s.toUpperCase());
		} else {
			particpantviewholder.label.setVisibility(View.GONE);
		}
		// The check state is rebound on every call because a recycled row may hold another
		// position's state, and the listener is replaced so that clicks toggle position i.
		particpantviewholder.checkBox.setChecked(checkedStates[i]);
		particpantviewholder.name.setText(participant.name);
		particpantviewholder.checkBox
				.setOnClickListener(new ParticipantCheckClickListener(this, i));
		// Participants already in activity.participants show the checked icon and get a disabled
		// checkbox, which receives no clicks, so their flag keeps the value set at construction.
		if (activity.participants.contains(participant.participantId)) {
			particpantviewholder.checkedIcon.setVisibility(View.VISIBLE);
			particpantviewholder.uncheckedIcon.setVisibility(View.INVISIBLE);
			particpantviewholder.checkBox.setEnabled(false);
		} else {
			particpantviewholder.checkedIcon.setVisibility(View.INVISIBLE);
			particpantviewholder.uncheckedIcon.setVisibility(View.VISIBLE);
			particpantviewholder.checkBox.setEnabled(true);
		}
		if ((participant.avatar != null) && !participant.avatar.equals("")) {
			Picasso.with(activity).load(participant.avatar)
					.transform(new ImageTransform())
					.into(particpantviewholder.avatar);
		} else {
			long l;
			// Without an avatar URL, mobile mod 6 picks one of six default avatars: mobile 8 gives
			// b2, and an empty mobile gives b0. A non-numeric mobile throws NumberFormatException.
			if (participant.mobile.equals("")) {
				l = 0L;
			} else {
				l = Long.valueOf(participant.mobile);
			}

			if (l % 6L == 1L) {
				particpantviewholder.avatar.setImageResource(R.drawable.b1);
			} else if (l % 6L == 2L) {
				particpantviewholder.avatar.setImageResource(R.drawable.b2);
			} else if (l % 6L == 3L) {
				particpantviewholder.avatar.setImageResource(R.drawable.b3);
			} else if (l % 6L == 4L) {
				particpantviewholder.avatar.setImageResource(R.drawable.b4);
			} else if (l % 6L == 5L) {
				particpantviewholder.avatar.setImageResource(R.drawable.b5);
			} else {
				particpantviewholder.avatar.setImageResource(R.drawable.b0);
			}
		}
		return view1;
	}

	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Every call drops all checks and resizes the flags to the current count, which also
		// brings checkedStates back in step with a changed items list.
		checkedStates = new boolean[getCount()];
		for (int i = 0; i < checkedStates.length; i++)
			checkedStates[i] = false;
	}

	public final void onScroll(AbsListView abslistview, int i, int j, int k) {
		// Only a PinnedHeaderListView gets the first visible position i to reposition its header;
		// other lists are ignored.
		if ((abslistview instanceof PinnedHeaderListView)) {
			((PinnedHeaderListView) abslistview).updatePinnedHeader(i);
		}
	}

	public final void onScrollStateChanged(AbsListView abslistview, int i) {
	}
}
