/*
 * Resends a message after the user confirms. A text message is sent again as a new send-message
 * request, and any other type is uploaded again as an image from the path stored in its content.
 */
package com.drateno.mobtask.adapter;

import com.drateno.mobtask.api.ApiEndpoint;

final class ResendConfirmListener implements android.content.DialogInterface.OnClickListener {
final ResendClickListener parent;
    ResendConfirmListener(ResendClickListener parent) {
        this.parent=parent;
    }
    public final void onClick(android.content.DialogInterface dialog, int which) {

			// Type 0 is a text message
			if (parent.talk.getType() == 0) {
				// The first two entries of the returned array are passed on with the endpoint and
				// the row position.
				String[] sender = parent.adapter.owner.requestFactory.sendMessageRequest(parent.talk.getTaskId(), parent.talk.getContent());
				// Both branches set status 1 before starting the request or the upload.
				parent.talk.setSendStatus(1);
				parent.adapter.owner.startTaskWithData(ApiEndpoint.SEND_MESSAGE,sender[0], sender[1],parent.position);
			} else {// Any other type is resent as an image
						String	imgPath = parent.talk.getContent();
						parent.talk.setSendStatus(1);
						parent.adapter.owner.uploadImage(imgPath, parent.position);
			}
	}
}
