/*
 * Drives BookActivity under Robolectric. JUnit makes a new instance for each test, so every test
 * starts from a freshly set-up activity on the contents page. The helpers read the WebView, the
 * title bar and the last HTML loaded with a base URL. go passes a URL to the WebView's client and
 * requires that the client handles the URL itself. The tests cover goto links, the previous and
 * next buttons, the page menu, zoom and inversion across recreation and destruction, and outside
 * links.
 */
package edu.melnovex.nursing.dg.activity;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import edu.melnovex.nursing.dg.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {

	/**
	 * Built and set up again for each test method.
	 */
	private final ActivityController<BookActivity> controller =
			Robolectric.buildActivity(BookActivity.class).setup();

	private WebView webView() {
		return (WebView) controller.get().findViewById(R.id.webView);
	}

	private String title() {
		return ((TextView) controller.get().findViewById(R.id.submenu_title)).getText().toString();
	}

	/**
	 * This reflects only loadDataWithBaseURL. Pages loaded with loadUrl are checked through
	 * getLastLoadedUrl instead.
	 */
	private String html() {
		return shadowOf(webView()).getLastLoadDataWithBaseURL().data;
	}

	private void go(String url) {
		WebViewClient client = shadowOf(webView()).getWebViewClient();
		// A true result means the activity took over the link rather than letting the WebView load
		// it.
		assertTrue(client.shouldOverrideUrlLoading(webView(), url));
	}

	@Test
	public void bookOpensOnContentsAndGoesToEveryKindOfPage() {
		assertEquals("Table of Contents", title());
		// The en asset folder is the base URL, so relative images such as guide_2.jpg resolve
		// against it.
		assertEquals("file:///android_asset/en/", shadowOf(webView()).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(html().contains("<h2 class='toc'><a href='goto:8'>Section 2: Communication</a>"));
		assertTrue(html().contains("<a href='goto:12'>Chapter 2.2: Non-verbal Communication</a>"));
		assertTrue(html().contains("<p class='toc'>Common Types, <a href='goto:4'>pg. 4</a></p>"));

		go("goto:8");
		assertEquals("Communication, pg. 8", title());
		assertTrue(html().contains("<img src='guide_2.jpg'/>"));
		assertTrue(html().contains("<a href='goto:9'>Talking With the Person, pg. 9</a>"));
		assertTrue(html().contains("<a href='goto:12'>Non-verbal Communication, pg. 12</a>"));

		go("goto:9");
		assertTrue(html().contains("<h1>Chapter 2.1 - Talking With the Person</h1>"));
		assertTrue(html().contains("<img src='chapter_2_1.jpg'/>"));
		assertTrue(html().contains("<a href='goto:10'>Keep It Simple, pg. 10</a>"));
		assertTrue(html().contains("<a href='goto:11'>Listen Well, pg. 11</a>"));

		// Chapter 1.2 has a page of its own, whose body the chapter page shows.
		go("goto:5");
		assertTrue(html().contains("How dementia changes over time"));
		assertFalse(html().contains("chapter_1_2.jpg"));
		assertTrue(html().contains("<a href='goto:7'>Later Stages, pg. 7</a>"));

		controller.get().findViewById(R.id.forwardBttn).performClick();
		assertEquals("Early Stage, pg. 6", title());
		// Stepping forward from a chapter reaches a topic page, which is loaded as a file rather
		// than as generated HTML.
		assertEquals("file:///android_asset/en/topic_1_2_1.html", shadowOf(webView()).getLastLoadedUrl());

		controller.get().findViewById(R.id.submenu_title).performClick();
		PopupMenu pages = ShadowPopupMenu.getLatestPopupMenu();
		// There are 29 items, for the contents page and pages 1 to 28. Item ids equal page
		// numbers, so findItem(12) is page 12.
		assertEquals(29, pages.getMenu().size());
		assertEquals("Chapter 2.2: Non-verbal Communication, pg. 12",
				pages.getMenu().findItem(12).getTitle().toString());
		// The listener is called directly, the same way a tap on the item would call it.
		shadowOf(pages).getOnMenuItemClickListener().onMenuItemClick(pages.getMenu().findItem(28));
		assertEquals("Wandering, pg. 28", title());
	}

	@Test
	public void previousAndNextStopAtTheEnds() {
		controller.get().findViewById(R.id.backBttn).performClick();
		assertEquals("You are on the first page.", ShadowToast.getTextOfLatestToast());
		assertEquals("Table of Contents", title());
		controller.get().findViewById(R.id.forwardBttn).performClick();
		assertEquals("Understanding Dementia, pg. 1", title());
		controller.get().findViewById(R.id.backBttn).performClick();
		assertEquals("Table of Contents", title());

		// Page 28 is the last page, so the next step forward has to be refused.
		go("goto:28");
		controller.get().findViewById(R.id.forwardBttn).performClick();
		assertEquals("You are on the last page.", ShadowToast.getTextOfLatestToast());
		assertEquals("Wandering, pg. 28", title());
	}

	@Test
	public void pageZoomAndInversionSurviveRotationAndAreStored() {
		go("goto:12");
		// One increase brings the text zoom to the 120 asserted after recreation.
		assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.menu_increase));
		assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.menu_invert));
		// Inversion is applied in the page by running toggleStyle().
		assertEquals("toggleStyle();", shadowOf(webView()).getLastEvaluatedJavascript());
		// recreate acts as a configuration change. The page and zoom must both come back.
		controller.recreate();
		assertEquals("Non-verbal Communication, pg. 12", title());
		assertEquals(120, webView().getSettings().getTextZoom());

		// Both settings are stored by the time the activity is destroyed, under prefFontSize and
		// prefInverted.
		controller.pause().stop().destroy();
		assertEquals(120, PreferenceManager.getDefaultSharedPreferences(
				RuntimeEnvironment.getApplication()).getInt("prefFontSize", 0));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(
				RuntimeEnvironment.getApplication()).getBoolean("prefInverted", false));
	}

	@Test
	public void linksOpenTheBrowserOrAPopup() {
		// An https link is handed to another app through an ACTION_VIEW intent.
		go("https://www.who.int/");
		Intent browser = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());

		shadowOf(controller.get()).setCurrentFocus(webView());
		// A popup_ asset link opens a PopupWindow in place of navigating. Its close button
		// dismisses the window.
		go("file:///android_asset/en/popup_memory.html");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.closeButton).performClick();
		assertFalse(popup.isShowing());
	}
}
