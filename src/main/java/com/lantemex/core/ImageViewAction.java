package com.lantemex.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

final class ImageViewAction extends Action {
	Callback callback;

	ImageViewAction(Utils utils, ImageView imageView, Request data,
			boolean skipMemoryCache, boolean noFade, int errorResId,
			Drawable errorDrawable, String key, Callback callback) {
		super(utils, imageView, data, skipMemoryCache, noFade, errorResId,
				errorDrawable, key);
		this.callback = callback;
	}

	@Override
	public void onImageViewDone() {
		ImageView imageView = (ImageView) target.get();
		if (imageView == null) {
			return;
		}
		if (this.errorResId != 0) {
			imageView.setImageResource(errorResId);
		} else if (this.errorDrawable != null) {
			imageView.setImageDrawable(errorDrawable);
		}
		if (this.callback != null) {
			Callback callback = this.callback;
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, LoadedFrom loadedFrom) {
		if (bitmap == null) {
			throw new AssertionError(String.format("Attempted to complete action with no result!\n%s", new Object[]{this}));
		}
		ImageView imageView = (ImageView) target.get();
		if (imageView == null) {
			return;
		}
		Context context = utils.context;
		boolean debugging = utils.debugging;
		ImageViewSetter.setBitmap(imageView, context, bitmap, loadedFrom,
				noFade, debugging);

		if (this.callback != null) {
			this.callback.onSuccess();
		}
	}

	@Override
	void cancelAction() {
		super.cancelAction();
		if (this.callback != null) {
			this.callback = null;
		}
	}
}
