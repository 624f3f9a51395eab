/*
 * Grid adapter over TalkCheckPhoto.photoPaths. Each cell is an inflated photo_item whose image
 * Picasso loads from the local file, resized to item_width on both sides. The count is read
 * straight from the list each time, so the grid shows what the list holds whenever it asks.
 */
package com.drateno.mobtask.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;

import com.squareup.picasso.Picasso;
import com.drateno.mobtask.R;

final class PhotoGridAdapter extends BaseAdapter {

	final TalkCheckPhoto activity;

	PhotoGridAdapter(TalkCheckPhoto photoActivity) {
		activity = photoActivity;
	}

	public final int getCount() {
		return activity.photoPaths.size();
	}

	public final Object getItem(int position) {
		return getPath(position);
	}

	private String getPath(int pos) {
		// Entries are cast to String, so photoPaths must hold only path strings, and pos must lie
		// between 0 and getCount() - 1.
		return (String) activity.photoPaths.get(pos);
	}

	/**
	 * Every item reports id 0.
	 */
	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = activity.inflater.inflate(R.layout.photo_item, null);
		}

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.item_image);

		// Paths whose file no longer exists clear the recycled view.
		File file = new File(getPath(position));
		if (file.exists()) {
			Picasso.with(activity).load(file)
					.resizeDimen(R.dimen.item_width, R.dimen.item_width)
					.into(imageView);
		} else {
			imageView.setImageDrawable(null);
		}

		return convertView;
	}

}
