/*
 * Volley image cache keyed by url that drops the least recently used bitmaps first.
 */
package com.evnotix.selene.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's image memory cache, limited to a few megabytes.
 */
public class BitmapCache implements ImageLoader.ImageCache {
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Weighs each entry by its pixel bytes, so the limit is 8 * 1024 * 1024 bytes rather
			// than a number of images.
			return bitmap.getByteCount();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
