/*
 * Handles a tap on a photo cell. The path at the tapped position is either returned to the calling
 * screen or opened in the full photo view.
 */
package com.drateno.mobtask.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class PhotoItemClickListener implements AdapterView.OnItemClickListener {
	final TalkCheckPhoto activity;

	PhotoItemClickListener(TalkCheckPhoto photoActivity) {
		activity = photoActivity;
	}

	public final void onItemClick(AdapterView<?> adapter, View v, int pos,
			long id) {
		// When the picker was opened from the add-description screen, the chosen path goes back
		// with result code 200 and the picker closes.
		if (activity.fromAddDesc) {
			String photoPath = (String) activity.photoPaths.get(pos);
			Intent intent = new Intent();
			intent.putExtra("path", photoPath);
			activity.setResult(200, intent);
			activity.finish();
		} else {
			Intent intent = new Intent(activity,
					TalkCheckPhotoDetail.class);
			intent.putExtra("path", (String) activity.photoPaths.get(pos));
			// Otherwise the photo opens in TalkCheckPhotoDetail, and its result comes back to the
			// activity under request code 101.
			activity.startActivityForResult(intent, 101);
		}
	}

}
