/*
 * Drives the topic page screen under Robolectric. Each test opens it through open(), which builds
 * the extras a chapter's topic list would send, runs the lifecycle and drains the main looper. The
 * tests then check swiping and stepping between topic pages, the invert and text size menu
 * actions, how links are routed, and where Up leads. FactActivity.mWebViews is a static map read
 * through the class, and the assertions treat it as one web view per topic page, keyed by
 * position.
 */
package edu.melnovex.nursing.dg.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import edu.melnovex.nursing.dg.R;
import edu.melnovex.nursing.dg.adapter.RowItem;
import edu.melnovex.nursing.dg.utils.DataHelper;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FactActivityTest {

	/** Opens the second topic of chapter 1.1 as the chapter's topic list does. */
	private ActivityController<FactActivity> open() {
		// Two rows stand for the chapter's topics. The pager title shows their titles, so page 0
		// and page 1 can be told apart by title.
		List<RowItem> topics = new ArrayList<>();
		for (String title : new String[] {"A Group of Conditions", "Common Types"}) {
			RowItem row = new RowItem();
			row.setTitle(title);
			topics.add(row);
		}
		// Position 1 picks the second row, so the screen must open on "Common Types".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FactActivity.class)
				.putExtra("parent_title", "What Dementia Is")
				.putExtra("title", "Common Types")
				.putExtra("position", 1)
				.putExtra("res_id", R.array.topics_1_1)
				.putExtra("row_item", new DataHelper(topics));
		ActivityController<FactActivity> controller = Robolectric.buildActivity(FactActivity.class, intent).setup();
		// Draining the main looper runs work posted during setup, so the assertions see the
		// settled screen.
		shadowOf(getMainLooper()).idle();
		return controller;
	}

	private static String title(FactActivity activity) {
		return ((TextView) activity.findViewById(R.id.pager_title)).getText().toString();
	}

	@Test
	public void topicPagesSwipeAndStep() {
		FactActivity activity = open().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Common Types", title(activity));
		// There is one web view per topic, and the one at position 1 has loaded the asset page for
		// the second topic of chapter 1.1.
		assertEquals(2, FactActivity.mWebViews.size());
		assertEquals("file:///android_asset/en/topic_1_1_2.html",
				shadowOf(FactActivity.mWebViews.get(1)).getLastLoadedUrl());

		// Jumping without animation changes the page at once. From page 0, forward goes to 1;
		// forward again from the last page wraps to 0; back from 0 wraps to 1.
		pager.setCurrentItem(0, false);
		assertEquals("A Group of Conditions", title(activity));
		activity.navForward(null);
		shadowOf(getMainLooper()).idle();
		assertEquals("Common Types", title(activity));
		activity.navForward(null);
		shadowOf(getMainLooper()).idle();
		assertEquals("A Group of Conditions", title(activity));
		activity.navBack(null);
		shadowOf(getMainLooper()).idle();
		assertEquals("Common Types", title(activity));

		// Back here is expected to leave the screen running, not finish it.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void invertAndTextSizeActOnAllPagesAndCarryToTheNextScreen() {
		ActivityController<FactActivity> controller = open();
		FactActivity activity = controller.get();
		// Two increases and one decrease must leave every page, not only the visible one, at 120
		// percent, and invert must run its script on each page.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_increase));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_increase));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_decrease));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_invert));
		for (WebView webView : FactActivity.mWebViews.values()) {
			assertEquals(120, webView.getSettings().getTextZoom());
			assertEquals("invertText();", shadowOf(webView).getLastEvaluatedJavascript());
		}
		// Destroying the first screen before opening a second shows that the text size and the
		// inverted state outlive the activity instance.
		controller.pause().stop().destroy();

		FactActivity next = open().get();
		WebView page = FactActivity.mWebViews.get(0);
		assertEquals(120, page.getSettings().getTextZoom());
		// The fresh page's last script is the reference hiding, not the invert script. Yet a
		// single invert now reverts, so the inverted state came over from the first screen.
		assertEquals("hideReferences();", shadowOf(page).getLastEvaluatedJavascript());
		assertTrue(shadowOf(next).clickMenuItem(R.id.menu_invert));
		assertEquals("revertText();", shadowOf(page).getLastEvaluatedJavascript());
	}

	@Test
	public void linksOpenTheBrowserOrAPopup() {
		FactActivity activity = open().get();
		WebView page = FactActivity.mWebViews.get(1);
		// The page of a tapped link has the focus.
		shadowOf(activity).setCurrentFocus(page);

		// An outside web address is taken over: the page does not load it, and a view intent for
		// the browser is started instead.
		assertTrue(activity.webViewClient.shouldOverrideUrlLoading(page, "https://www.who.int/"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.who.int/", browser.getDataString());

		String popupUrl = "file:///android_asset/en/popup_memory.html";
		// The popup page is also taken over, but it opens in a popup with its own web view, and
		// the close button dismisses it.
		assertTrue(activity.webViewClient.shouldOverrideUrlLoading(page, popupUrl));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(popupUrl, shadowOf((WebView) popup.getContentView()
				.findViewById(R.id.popupWebview)).getLastLoadedUrl());
		popup.getContentView().findViewById(R.id.closeButton).performClick();
		assertFalse(popup.isShowing());

		// A plain topic page is not taken over, so the web view loads it itself.
		assertFalse(activity.webViewClient.shouldOverrideUrlLoading(page,
				"file:///android_asset/en/topic_1_1_1.html"));
	}

	@Test
	public void upReturnsToTheOpenChapterTopics() throws Exception {
		FactActivity activity = open().get();
		// Up starts the topics screen with clear-top. Because the manifest declares that screen
		// single-top, Android hands the intent to the open topics screen instead of building a new
		// one over it.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Intent up = shadowOf(activity).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		ActivityInfo topics = activity.getPackageManager().getActivityInfo(
				new ComponentName(activity, TopicActivity.class), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, topics.launchMode);
	}
}
