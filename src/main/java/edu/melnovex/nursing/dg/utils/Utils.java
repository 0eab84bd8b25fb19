/*
 * Static helpers: reading a raw resource or an asset fully as UTF-8 text, stepping page positions
 * with wrap-around, and the thumbnail size for two-column grids.
 */
package edu.melnovex.nursing.dg.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	/**
	 * The text of a raw resource, e.g. a topic page.
	 */
	public static String getRawString(Context context, int resId) {
		return read(context.getResources().openRawResource(resId));
	}

	/**
	 * The text of an asset, e.g. "en/guide_1_poi_2_html.html".
	 */
	public static String getRawString(Context context, String path) {
		try {
			return read(context.getAssets().open(path));
		} catch (IOException e) {
			// A missing asset becomes an unchecked IllegalArgumentException that names the path.
			throw new IllegalArgumentException("No asset " + path, e);
		}
	}

	private static String read(InputStream in) {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The loop copies 4096-byte chunks until read gives -1. The try closes the stream even
			// when reading fails.
			for (int n; (n = stream.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * One step forward, wrapping from last to 0.
	 */
	public static int getForwardPosition(int position, int last) {
		// With last 3, positions 0 to 2 step to 1 to 3, and 3 or anything larger wraps to 0.
		return position >= last ? 0 : position + 1;
	}

	/**
	 * One step back, wrapping from 0 to last.
	 */
	public static int getBackPosition(int position, int last) {
		// With last 3, position 0 or any negative value wraps to 3.
		return position <= 0 ? last : position - 1;
	}

	/**
	 * The pixel size of the largest grid thumbnail: the grids have two columns, so half of the
	 * display's longer side.
	 */
	public static int getLargestGridDimension(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// A 1080 by 1920 display gives 960. The size is the same in either orientation.
		return Math.max(metrics.widthPixels, metrics.heightPixels) / 2;
	}
}
