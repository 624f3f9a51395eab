package com.drateno.mobtask.view.photo;

import android.view.View;
import android.widget.ImageView;

/**
 * Attached to an ImageView once its image has loaded. A single tap on the image closes the photo
 * through the listener.
 */
public class PhotoBrowser implements View.OnClickListener
{
	private ImageView imageView;
	private OnPhotoCloseListener closeListener;

	public PhotoBrowser(ImageView view)
	{
		imageView = view;
		imageView.setOnClickListener(this);
	}

	public void setOnPhotoCloseListener(OnPhotoCloseListener listener)
	{
		closeListener = listener;
	}

	@Override
	public void onClick(View view)
	{
		if (closeListener != null)
		{
			closeListener.onPhotoClose();
		}
	}

	/**
	 * Detaches from the ImageView and drops both references.
	 */
	public void release()
	{
		if (imageView != null)
		{
			imageView.setOnClickListener(null);
			imageView = null;
		}
		closeListener = null;
	}
}
