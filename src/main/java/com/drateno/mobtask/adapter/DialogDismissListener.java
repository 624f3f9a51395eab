/*
 * Reopens the fragment's message dialog, with the saved version description and download URL,
 * whenever the dialog this listener is attached to is dismissed.
 */
package com.drateno.mobtask.adapter;

final class DialogDismissListener implements android.content.DialogInterface.OnDismissListener {
    final String versionDesc;
    final String versionUrl;
    final TaskFragment parent;
   DialogDismissListener(TaskFragment parent, String versionDesc,
            String versionUrl)
    {
    	this.parent=parent;
        this.versionDesc = versionDesc;
        this.versionUrl = versionUrl;
    }
	@Override
	public void onDismiss(android.content.DialogInterface dialog) {
		 TaskFragment.showMessageDialog(parent, versionDesc,versionUrl);	
	}	
  }
