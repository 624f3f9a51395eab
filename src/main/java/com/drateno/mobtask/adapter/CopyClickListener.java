package com.drateno.mobtask.adapter;

/**
 * Handles the choice in the long-press menu built by TalkTextLongClickListener. Item 0, the menu's
 * only entry, copies the message text to the system clipboard.
 */
final class CopyClickListener implements android.content.DialogInterface.OnClickListener {
        final TalkTextLongClickListener parent;
            CopyClickListener(TalkTextLongClickListener parent) {
           this.parent=parent;
        }
        public final void onClick(android.content.DialogInterface dialog, int item) {
			// Indexes follow the menu's items array; any other index does nothing.
			switch(item){
			case 0:
				android.content.ClipboardManager aClipboard = (android.content.ClipboardManager) parent.adapter.owner
						.getActivity().getSystemService(parent.adapter.owner.getActivity().CLIPBOARD_SERVICE);
				// The message text serves as both the clip label and its content.
				android.content.ClipData aClip = android.content.ClipData.newPlainText(
						parent.talk.getContent(), parent.talk.getContent());
				aClipboard.setPrimaryClip(aClip);
				break;
			}
		}
    }
