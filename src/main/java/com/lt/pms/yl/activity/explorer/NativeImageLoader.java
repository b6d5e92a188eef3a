package com.lt.pms.yl.activity.explorer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：在后台线程解出缩小后的图片，放进内存缓存，再在主线程回调。
 */
public class NativeImageLoader {

	/** 没有指定大小时，缩到不小于这个边长 */
	private static final int DEFAULT_SIZE = 200;

	private static NativeImageLoader mInstance = new NativeImageLoader();
	private LruCache<String, Bitmap> mMemoryCache;
	private ExecutorService mThreadPool = Executors.newSingleThreadExecutor();
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private NativeImageLoader() {
		// 缓存用最大内存的1/8，单位KB
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	/**
	 * 缓存中有就直接返回；否则返回null，在后台加载后通过callBack返回(解不出时为null)。
	 *
	 * @param point 想要的宽高，null时用默认大小
	 */
	public Bitmap loadNativeImage(final String path, final Point point, final NativeImageCallBack callBack) {
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap = decodeThumbBitmapForFile(path, point == null ? DEFAULT_SIZE : point.x,
						point == null ? DEFAULT_SIZE : point.y);
				if (bitmap != null) {
					mMemoryCache.put(path, bitmap);
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						callBack.onImageLoader(bitmap, path);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap decodeThumbBitmapForFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}
}
