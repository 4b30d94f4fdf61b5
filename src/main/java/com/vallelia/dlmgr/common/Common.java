/*
 * One-time setup of Universal Image Loader with its default configuration.
 */
package com.vallelia.dlmgr.common;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public final class Common {
	private Common() {
	}

	/** Sets up the image loader the download list uses for app icons, once. */
	public static void initImageLoaderConfig(Context context) {
		// The isInited check turns repeat calls into no-ops. The application context is used, so
		// no activity is held.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext()).build());
		}
	}
}
