/*
 * Checks the wrap-around step helpers and the readers for raw resources and asset pages.
 */
package edu.melnovex.nursing.dg.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import edu.melnovex.nursing.dg.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void stepsWrapAtBothEnds() {
		// With 3 as the second argument, 3 is a valid position: forward from 3 wraps to 0, and
		// back from 0 wraps to 3.
		assertEquals(1, Utils.getForwardPosition(0, 3));
		assertEquals(0, Utils.getForwardPosition(3, 3));
		assertEquals(2, Utils.getBackPosition(3, 3));
		assertEquals(3, Utils.getBackPosition(0, 3));
	}

	@Test
	public void readsRawAndAssetPages() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(Utils.getRawString(context, R.raw.topic_1_1_1)
				.contains("<title>A Group of Conditions</title>"));
		// A string path reads from the assets, here the chapter 2 page, whose body tag is followed
		// by a newline.
		assertTrue(Utils.getRawString(context, "en/guide_1_poi_2_html.html")
				.contains("<body>\n<h2>How dementia changes over time</h2>"));
	}
}
