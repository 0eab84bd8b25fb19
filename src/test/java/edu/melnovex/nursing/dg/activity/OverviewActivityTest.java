/*
 * Checks the first-run overview screen: it shows the overview asset page and waits, the skip
 * control toggles a stored preference, and start opens home. When the preference is already set,
 * the screen opens home by itself during creation.
 */
package edu.melnovex.nursing.dg.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import edu.melnovex.nursing.dg.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OverviewActivityTest {

	/**
	 * These are the default preferences shared with the screen, so the test can read what the
	 * screen stores and preset the skip flag.
	 */
	private final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void showsOverviewRemembersSkipAndStartsHome() {
		OverviewActivity activity = Robolectric.buildActivity(OverviewActivity.class).setup().get();
		assertEquals("file:///android_asset/en/overview.html",
				shadowOf((WebView) activity.findViewById(R.id.overviewWebView)).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.report_usage).getVisibility());
		// No screen starts on its own while the skip flag is unset.
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.skip_overview).performClick();
		assertTrue(prefs.getBoolean("skipOverview", false));
		// A second click clears the flag, so the control toggles rather than only sets.
		activity.findViewById(R.id.skip_overview).performClick();
		assertFalse(prefs.getBoolean("skipOverview", true));

		activity.findViewById(R.id.start_button).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void skippedOverviewGoesStraightHome() {
		// Committed before the screen is built, so creation sees it.
		prefs.edit().putBoolean("skipOverview", true).commit();
		OverviewActivity activity = Robolectric.buildActivity(OverviewActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
