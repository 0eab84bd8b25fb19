/*
 * Checks the image loader inside a fragment activity. Loads wait while work is paused, then decode
 * a resource scaled for a requested size of 40. Results pass through the memory cache and, once
 * flushed, the disk cache in the thumbs folder under the cache directory. Setup sets the loading
 * image and adds the cache before any load.
 */
package edu.melnovex.nursing.dg.utils;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import edu.melnovex.nursing.dg.R;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {

	/** The width of the view's bitmap once it is the expected one, or after five seconds. */
	private static int widthAfterLoads(ImageView view, int expected) throws InterruptedException {
		// Polls every 100 ms for up to 50 rounds, draining the main looper each time so finished
		// loads reach the view. It returns the last width seen, which the caller compares.
		int width = 0;
		for (int i = 0; i < 50 && width != expected; i++) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idle();
			width = ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
		}
		return width;
	}

	@Test
	public void loadsWaitWhilePausedAndGoThroughMemoryAndDiskCache() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(activity, "thumbs");
		params.setMemCacheSizePercent(0.25f);
		ImageFetcher fetcher = new ImageFetcher(activity, 40);
		fetcher.setLoadingImage(R.drawable.empty_photo);
		fetcher.addImageCache(activity.getSupportFragmentManager(), params);

		ImageView view = new ImageView(activity);
		fetcher.setPauseWork(true);
		fetcher.loadImage(R.drawable.guide_1, view);
		// While paused, the view keeps the loading image, 64 pixels wide.
		Thread.sleep(300);
		assertEquals(64, widthAfterLoads(view, 64));
		fetcher.setPauseWork(false);
		// 160 x 120, halved once: a second halving would leave 30 rows, under the size of 40.
		assertEquals(80, widthAfterLoads(view, 80));

		// The disk file is named by the resource id and appears only once the cache is flushed.
		File file = new File(activity.getCacheDir(), "thumbs/" + R.drawable.guide_1);
		assertFalse(file.exists());
		fetcher.flushCache();
		assertTrue(file.exists());

		ImageView again = new ImageView(activity);
		fetcher.loadImage(R.drawable.guide_1, again);
		// The width is read at once with no polling, because the memory cache sets the bitmap
		// during loadImage.
		assertEquals(80, ((BitmapDrawable) again.getDrawable()).getBitmap().getWidth());

		fetcher.closeCache();
		fetcher.loadImage(R.drawable.guide_2, again);
		// After closing the cache, loads still decode, but the flush writes no file.
		assertEquals(80, widthAfterLoads(again, 80));
		fetcher.flushCache();
		assertFalse(new File(activity.getCacheDir(), "thumbs/" + R.drawable.guide_2).exists());
	}

	@Test
	public void exitingEarlyDropsLoads() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ImageFetcher fetcher = new ImageFetcher(activity, 40);
		fetcher.setLoadingImage(R.drawable.empty_photo);
		ImageView view = new ImageView(activity);
		fetcher.setPauseWork(true);
		fetcher.loadImage(R.drawable.guide_1, view);
		// Setting exit-early before work resumes drops the queued load, so the loading image
		// stays.
		fetcher.setExitTasksEarly(true);
		fetcher.setPauseWork(false);
		Thread.sleep(300);
		assertEquals(64, widthAfterLoads(view, 64));
	}
}
