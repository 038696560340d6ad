package com.evrotix.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Universal Image Loader with a default picture while loading, for no uri and on failure.
 */
public class ImageLoaderUtils {
	public static void displayImage(String uri, ImageView imageView, int defaultRes) {
		display(uri, imageView, options(defaultRes).build());
	}

	public static void displayImageCorner(String uri, ImageView imageView, int defaultRes, int radiusPx) {
		display(uri, imageView, options(defaultRes).displayer(new RoundedBitmapDisplayer(radiusPx)).build());
	}

	private static DisplayImageOptions.Builder options(int res) {
		return new DisplayImageOptions.Builder().showImageOnLoading(res).showImageForEmptyUri(res)
				.showImageOnFail(res).cacheInMemory(true).cacheOnDisk(true);
	}

	private static void display(String uri, ImageView imageView, DisplayImageOptions options) {
		ImageLoader loader = ImageLoader.getInstance();
		// the splash configures the loader; a screen reached without it gets the default one
		if (!loader.isInited())
			loader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
		loader.displayImage(uri, imageView, options);
	}
}
