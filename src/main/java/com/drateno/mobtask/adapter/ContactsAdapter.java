/*
 * Binds a sorted list of Participant objects to clist_item rows for a PinnedHeaderListView. A
 * SectionCountIndexer maps rows to letter sections: getView shows a letter header only on a
 * section's first row, and getPinnedHeaderState and configurePinnedHeader answer the list's pinned
 * header from the same indexer. As a scroll listener it passes the first visible position to
 * updatePinnedHeader. Each row's call icon gets a CallButtonListener, and the owning
 * ContactsFragment supplies the activity and strings those dialogs need.
 */
package com.drateno.mobtask.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.mobtask.R;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.util.ImageTransform;
import com.drateno.mobtask.view.PinnedHeaderListView;
import com.drateno.mobtask.view.SectionCountIndexer;
import com.drateno.mobtask.view.SwipeItemCallback;

import java.util.List;

public final class ContactsAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SwipeItemCallback {
    /**
     * CallButtonListener reads the activity and strings through this field, and getView uses its
     * activity as Picasso's context.
     */
    final ContactsFragment fragment;
    /**
     * This is the same list object the fragment passed in, holding Participant items in display
     * order; row positions index it directly.
     */
    private List contacts;
    private SectionCountIndexer sectionIndexer;
    private LayoutInflater inflater;
    /**
     * -1 means no selected section; getPinnedHeaderState compares this value with the position and
     * resets it to -1.
     */
    private int selectedSection = -1;

    /**
     * Returns 0 for a position outside the list or when position equals selectedSection. Returns 2
     * for the last row before the next section starts, and 1 otherwise. Any other call resets
     * selectedSection to -1. With A rows at 0-2 and B starting at 3, position 2 gives 2.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        if (position < 0 || position >= contacts.size()) return 0;
        int direction = 1;
        if (selectedSection == -1 || selectedSection != position) {
            selectedSection = -1;
            int section = sectionIndexer.getSectionForPosition(position);
            int nextSectionPosition = sectionIndexer.getPositionForSection(section + 1);
            if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
                direction = 2;
            }
        } else {
            direction = 0;
        }
        return direction;
    }

    @Override
    public void configurePinnedHeader(View dismissView, int position) {
        // An empty sortName leaves the header text unchanged, so the view keeps whatever letter it
        // showed before.
        if (!TextUtils.isEmpty(((Participant) contacts.get(position)).sortName)) {
            String letter = ((Participant) contacts.get(position)).sortName.substring(0, 1).toUpperCase();
            ((TextView) dismissView.findViewById(R.id.promt_alpha)).setText(letter);
        }
    }

    public ContactsAdapter(ContactsFragment fragment,List contacts, SectionCountIndexer sectionIndexer,
                           Context context) {
        super();
        this.fragment = fragment;
        this.contacts = contacts;
        this.sectionIndexer = sectionIndexer;
        // The context is used only to obtain the inflater.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a contact across refreshes.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder = null;
        // A new row is inflated and its views are cached in a ContactViewHolder stored as the tag;
        // a recycled row gets its holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.clist_item, null);
            holder = new ContactViewHolder(this);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.sectionView = (TextView) convertView.findViewById(R.id.catalog);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            holder.callView = (ImageView) convertView.findViewById(R.id.call);
            holder.inviterTag = (TextView) convertView.findViewById(R.id.inviter_tag);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        Participant contact = (Participant) contacts.get(position);
        int section = sectionIndexer.getSectionForPosition(position);
        // The header shows only on the first row of a section. With A rows at 0-2, row 0 shows "A"
        // and rows 1 and 2 hide it; an empty sortName gives empty header text.
        if (sectionIndexer.getPositionForSection(section) == position) {
            holder.sectionView.setVisibility(View.VISIBLE);
            String letter = contact.sortName.length() > 0 ? contact.sortName.substring(0, 1) : contact.sortName;
            holder.sectionView.setText(letter.toUpperCase());
        } else {
            holder.sectionView.setVisibility(View.GONE);
        }
        holder.nameView.setText(contact.displayName);
        // A non-empty avatar is loaded as an image. Otherwise mobile must parse as a long, or
        // Long.valueOf throws. mobile % 6 then picks a default icon: 13 gives icon 1, and 0 or a
        // negative result gives icon 0.
        if (contact.avatar != null && !contact.avatar.equals("")) {
            com.squareup.picasso.Picasso.with(fragment.getActivity()).load(contact.avatar).transform(new ImageTransform()).into(holder.avatarView);
        } else {
            if (contact.mobile != null && !contact.mobile.equals("") && !contact.mobile.equals("")) {
                long type = Long.valueOf(contact.mobile);
                if (type % 6 == 1) {
                    holder.avatarView.setImageResource(R.drawable.contact_head_icon_1);
                } else if (type % 6 == 2) {
                    holder.avatarView.setImageResource(R.drawable.contact_head_icon_2);
                } else if (type % 6 == 3) {
                    holder.avatarView.setImageResource(R.drawable.contact_head_icon_3);

                } else if (type % 6 == 4) {
                    holder.avatarView.setImageResource(R.drawable.contact_head_icon_4);
                } else if (type % 6 == 5) {
                    holder.avatarView.setImageResource(R.drawable.contact_head_icon_5);
                } else {
                    holder.avatarView.setImageResource(R.drawable.contact_head_icon_0);
                }
            }
        }
        // The listener is replaced on every bind, so a recycled row calls the contact it now
        // shows.
        holder.callView.setVisibility(View.VISIBLE);
        holder.callView.setOnClickListener(new CallButtonListener(this,contact));
        // Type 1, set in ContactsFragment when "available" is "0", shows the inviter tag. Any
        // other type hides it, because a recycled row may still be showing it.
        if (contact.type == 1) {
            holder.inviterTag.setVisibility(View.VISIBLE);
        } else {
            holder.inviterTag.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView receives header updates, and the value it gets is the first
        // visible position.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
