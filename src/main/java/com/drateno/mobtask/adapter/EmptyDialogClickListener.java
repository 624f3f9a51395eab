/*
 * Button listener that does nothing beyond what the dialog itself does when a button is pressed.
 */
package com.drateno.mobtask.adapter;

final class EmptyDialogClickListener implements android.content.DialogInterface.OnClickListener {
final TaskFragment parent;
EmptyDialogClickListener(TaskFragment parent) {
		this.parent=parent;
	}
    public final void onClick(android.content.DialogInterface dialog, int id) {
            // don't do anything
    }
}
