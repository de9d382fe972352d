package com.talnelor.chalisa.sangrah.hindi.app;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/** Puts a drawable resource (a screen's background picture) into an image view as a bitmap. */
final class ImageLoader {
	private ImageLoader() {
	}

	static void loadImage(ImageView imageView, Resources resources, int resId) {
		// Decodes at full size on the calling thread; a null decode result clears the view.
		imageView.setImageBitmap(BitmapFactory.decodeResource(resources, resId));
	}
}
