package com.drateno.mobtask.view.photo;

/**
 * Told by PhotoBrowser when the user taps the photo to close it.
 */
public interface OnPhotoCloseListener
{
	void onPhotoClose();
}
