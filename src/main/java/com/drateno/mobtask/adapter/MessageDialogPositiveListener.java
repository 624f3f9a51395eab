/*
 * Dialog positive-button handler for a TaskFragment; it starts the intent through the fragment's
 * current activity, so it relies on the fragment still being attached when the button is pressed.
 */
package com.drateno.mobtask.adapter;

import android.content.Intent;
import android.net.Uri;

/**
 * Opens the download url in a browser.
 */
final class MessageDialogPositiveListener implements android.content.DialogInterface.OnClickListener {
final TaskFragment parent;
final String url;
MessageDialogPositiveListener(TaskFragment parent, String url) {
		this.parent=parent;
		this.url=url;
	}
    public final void onClick(android.content.DialogInterface dialog, int id) {
            parent.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
