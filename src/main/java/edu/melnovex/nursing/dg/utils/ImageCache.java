/*
 * Keeps bitmaps by string key at two levels: an LruCache whose budget is counted in kilobytes, and
 * PNG files in a cache folder named by the key. addBitmapToCache fills memory at once but only
 * queues disk work, which flush writes out and close ends for good. Disk access shares the
 * object's lock. The single instance lives in a retained fragment found by tag.
 */
package edu.melnovex.nursing.dg.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thumbnails kept in memory and in a folder of the app's cache. New bitmaps go to memory at once
 * and to disk when the cache is flushed.
 */
public class ImageCache {

	private static final String TAG = "ImageCache";

	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskCacheDir;
	/**
	 * The queue keeps insertion order. A key added twice before a flush is written once, with the
	 * later bitmap.
	 */
	private final Map<String, Bitmap> mPendingWrites = new LinkedHashMap<>();
	/**
	 * Once close sets this, nothing clears it: disk reads give null and nothing more is queued.
	 */
	private boolean mClosed;

	private ImageCache(ImageCacheParams params) {
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are in kilobytes to match the budget. A 100 by 100 ARGB_8888 bitmap of
				// 40000 bytes counts 39, and anything under 1 KB counts 1.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
		mDiskCacheDir = params.diskCacheDir;
	}

	/**
	 * The cache kept by a retained fragment, so that it outlives a configuration change; made
	 * from the params when there is none yet.
	 */
	public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
		RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
		if (retainFragment == null) {
			retainFragment = new RetainFragment();
			fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
		}
		// A fragment that survived a rotation already holds a cache, so the params passed now are
		// ignored.
		if (retainFragment.mCache == null) {
			retainFragment.mCache = new ImageCache(params);
		}
		return retainFragment.mCache;
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public synchronized Bitmap getBitmapFromDiskCache(String key) {
		File file = new File(mDiskCacheDir, key);
		if (mClosed || !file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	public synchronized void addBitmapToCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
		// Only keys with no file are queued, so a bitmap that came from disk is not written again.
		if (!mClosed && !new File(mDiskCacheDir, key).exists()) {
			mPendingWrites.put(key, bitmap);
		}
	}

	/**
	 * Writes the bitmaps added since the last flush to the disk cache.
	 */
	public synchronized void flush() {
		if (mClosed) {
			return;
		}
		// The folder is created on every flush, since it may not exist yet or may have been
		// removed with the app's cache.
		mDiskCacheDir.mkdirs();
		for (Map.Entry<String, Bitmap> entry : mPendingWrites.entrySet()) {
			try (OutputStream out = new FileOutputStream(new File(mDiskCacheDir, entry.getKey()))) {
				// PNG is lossless, so the quality value has no effect. A failed write is logged,
				// and its entry is cleared with the rest of the queue.
				entry.getValue().compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				Log.e(TAG, "flush: " + entry.getKey(), e);
			}
		}
		mPendingWrites.clear();
	}

	/**
	 * Flushes, then leaves the disk cache alone: later bitmaps stay in memory only.
	 */
	public synchronized void close() {
		flush();
		mClosed = true;
	}

	public static class ImageCacheParams {
		/**
		 * The default is 5120 KB, that is 5 MB.
		 */
		int memCacheSize = 1024 * 5;
		final File diskCacheDir;

		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
			diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
		}

		/**
		 * Sizes the memory cache, in kilobytes, as a share of the memory the app may use.
		 */
		public void setMemCacheSizePercent(float percent) {
			// For example, 0.1 with a 128 MB limit gives 0.1 × 134217728 / 1024 = 13107 KB.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	/**
	 * Holds the cache across configuration changes.
	 */
	public static class RetainFragment extends Fragment {
		private ImageCache mCache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
