/*
 * loadImage first looks in the memory cache. On a miss it shows the loading image and queues a
 * load on a pool of two threads shared by all fetchers. The load waits while work is paused, tries
 * the disk cache, then decodes a reduced bitmap and caches it. The result is posted to the main
 * thread and is shown only if the view still asks for that key and early exit is off.
 */
package edu.melnovex.nursing.dg.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads drawable thumbnails, decoded at the given size off the UI thread, into image views; the
 * loading image shows meanwhile. Loads go through the image cache when one is added.
 */
public class ImageFetcher {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

	private final Resources mResources;
	private final int mImageSize;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Object mPauseLock = new Object();
	/**
	 * This stays null until addImageCache is called, and until then nothing is cached.
	 */
	private ImageCache mImageCache;
	private Bitmap mLoadingBitmap;
	private boolean mPauseWork;
	/**
	 * This is read outside the lock, on both the background thread and the main thread, which is
	 * why it is volatile.
	 */
	private volatile boolean mExitTasksEarly;

	public ImageFetcher(Context context, int imageSize) {
		mResources = context.getResources();
		mImageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
	}

	/**
	 * Shows the drawable resId in imageView: at once when it is in memory, else the loading image
	 * until a background load ends. A view given a newer load ignores the older one.
	 */
	public void loadImage(final int resId, final ImageView imageView) {
		// The key is the resource id in decimal, so resId 42 gives "42". The same key is the disk
		// file's name.
		final String key = String.valueOf(resId);
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
		// The tag marks the load this view wants now. A recycled view that is given a newer resId
		// ignores the older result when it arrives.
		imageView.setTag(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// If setLoadingImage was never called, this clears the view.
		imageView.setImageBitmap(mLoadingBitmap);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(resId, key);
				if (loaded == null) {
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mExitTasksEarly && key.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * Runs on a background thread: waits while work is paused, and gives null when tasks are to
	 * exit early.
	 */
	private Bitmap load(int resId, String key) {
		synchronized (mPauseLock) {
			while (mPauseWork && !mExitTasksEarly) {
				try {
					// setPauseWork(false) and setExitTasksEarly both notify this lock. An
					// interrupt ends the load with nothing shown.
					mPauseLock.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
		}
		if (mExitTasksEarly) {
			return null;
		}
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromDiskCache(key);
		if (bitmap == null) {
			bitmap = decodeSampledBitmap(resId);
			if (bitmap != null && mImageCache != null) {
				mImageCache.addBitmapToCache(key, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Decodes the drawable at the largest power-of-two reduction that keeps both sides at least
	 * the fetcher's size.
	 */
	private Bitmap decodeSampledBitmap(int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mResources, resId, options);
		int sampleSize = 1;
		// With a 1000 by 800 drawable and a size of 300, 500 and 400 both pass, so the sample size
		// becomes 2. Then 250 fails, so the bitmap decodes at about 500 by 400.
		while (options.outWidth / (sampleSize * 2) >= mImageSize
				&& options.outHeight / (sampleSize * 2) >= mImageSize) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(mResources, resId, options);
	}

	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseLock.notifyAll();
			}
		}
	}

	/**
	 * When set, loads not yet shown are dropped and waiting ones stop waiting.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		synchronized (mPauseLock) {
			mExitTasksEarly = exitTasksEarly;
			// Waiting loads are woken in either case, so they either go on or give null.
			mPauseLock.notifyAll();
		}
	}

	/**
	 * Both cache methods do nothing when no cache was added.
	 */
	public void flushCache() {
		if (mImageCache != null) {
			mImageCache.flush();
		}
	}

	public void closeCache() {
		if (mImageCache != null) {
			mImageCache.close();
		}
	}
}
