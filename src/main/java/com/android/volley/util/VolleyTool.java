package com.android.volley.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 整个应用共用的RequestQueue和ImageLoader。
 */
public class VolleyTool {

	private static VolleyTool mInstance;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	private VolleyTool(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		// 图片内存缓存，最多20张
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized VolleyTool getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VolleyTool(context);
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
