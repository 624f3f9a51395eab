/*
 * Handles the long-press menu on the user's own text messages. Choosing item 0, the only entry,
 * puts the message text on the clipboard as both the label and the content.
 */
package com.drateno.mobtask.adapter;

final class OwnCopyClickListener implements android.content.DialogInterface.OnClickListener {
	final OwnTextLongClickListener parent;
	OwnCopyClickListener(OwnTextLongClickListener parent) {
		this.parent=parent;
	}
	public final void onClick(android.content.DialogInterface dialog, int item) {
		// Indexes follow the menu's items array; any other index is ignored.
		switch(item){
		case 0:
			android.content.ClipboardManager aClipboard = (android.content.ClipboardManager) parent.adapter.owner
			.getActivity().getSystemService(parent.adapter.owner.getActivity().CLIPBOARD_SERVICE);
			android.content.ClipData aClip = android.content.ClipData.newPlainText(
					parent.talk.getContent(), parent.talk.getContent());
			aClipboard.setPrimaryClip(aClip);
			break;
		}
	}
}
