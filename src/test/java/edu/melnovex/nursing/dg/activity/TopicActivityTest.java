/*
 * Checks the chapter screen, opened as the home drawer opens chapter 1 of the first guide, with
 * the chapter rows built by GuidesGridFragment.buildRows. The screen switches between two views of
 * a ViewFlipper: an image list whose first row is a header, and a chapter page beside a plain
 * list. The tests follow clicks on topics into FactActivity, stepping and wrapping between
 * chapters, the landscape layout, and the home button.
 */
package edu.melnovex.nursing.dg.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import edu.melnovex.nursing.dg.R;
import edu.melnovex.nursing.dg.adapter.RowItem;
import edu.melnovex.nursing.dg.fragment.GuidesGridFragment;
import edu.melnovex.nursing.dg.utils.DataHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

	/** Opens chapter 1 of the first guide as the home screen's drawer does. */
	private TopicActivity open() {
		// row_item carries every chapter of the guide, which is the list that forward and back
		// step through; position 0 is chapter 1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class)
				.putExtra("parent_title", "Main Menu")
				.putExtra("title", "What Dementia Is")
				.putExtra("res_id", R.array.chapter_1_1)
				.putExtra("position", 0)
				.putExtra("row_item", new DataHelper(GuidesGridFragment.buildRows(
						RuntimeEnvironment.getApplication().getResources(), R.array.guide_1_chapters)))
				.putExtra("cookie_crumbs", "guide_1_poi_1_html");
		return Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
	}

	private static String title(TopicActivity activity) {
		return ((TextView) activity.findViewById(R.id.submenu_title)).getText().toString();
	}

	@Test
	public void chapterTopicsOpenTheirPagesAndStepThroughChapters() {
		TopicActivity activity = open();
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.viewFlipper);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		assertEquals("What Dementia Is", title(activity));
		assertEquals(R.id.imageList, flipper.getCurrentView().getId());
		// In portrait the list has one header row, so the first topic sits at list position 1.
		assertEquals(1, list.getHeaderViewsCount());
		RowItem first = (RowItem) list.getItemAtPosition(1);
		assertEquals("A Group of Conditions", first.getTitle());
		// The description is page text without its markup, such as the title tag.
		assertTrue(first.getDescription().contains("slowly harm memory"));
		assertFalse(first.getDescription().contains("<title"));

		// The header row comes before the topics: row 1 is topic 0.
		list.performItemClick(null, 2, 2);
		// Topic 1 opens with its title, the topics array of chapter 1.1 and both topic rows.
		Intent fact = shadowOf(activity).getNextStartedActivity();
		assertEquals(FactActivity.class.getName(), fact.getComponent().getClassName());
		assertEquals(1, fact.getIntExtra("position", -1));
		assertEquals("Common Types", fact.getStringExtra("title"));
		assertEquals(R.array.topics_1_1, fact.getIntExtra("res_id", 0));
		assertEquals(2, ((DataHelper) fact.getSerializableExtra("row_item")).getItems().size());

		// Chapter 2 has its own page, shown beside the list, which has no header.
		activity.navForward(null);
		assertEquals("Stages of Dementia", title(activity));
		assertEquals(R.id.webViewList, flipper.getCurrentView().getId());
		// The chapter page loaded is the asset named after the crumb of chapter 2.
		assertEquals("file:///android_asset/en/guide_1_poi_2_html.html",
				shadowOf((WebView) activity.findViewById(R.id.chapterWebView)).getLastLoadedUrl());
		ListView list2 = (ListView) activity.findViewById(R.id.list2);
		// This list has no header, so position 0 is topic 0.
		list2.performItemClick(null, 0, 0);
		assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("position", -1));

		// Forward wraps to chapter 1, back to the image list with a single header.
		activity.navForward(null);
		assertEquals("What Dementia Is", title(activity));
		assertEquals(R.id.imageList, flipper.getCurrentView().getId());
		// Coming back to the image list still gives a single header, so the header is not added
		// again on each return.
		assertEquals(1, list.getHeaderViewsCount());
		activity.navBack(null);
		assertEquals("Stages of Dementia", title(activity));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTheChapterImageAsFixedHeader() {
		// In landscape the chapter image sits in a fixed view outside the list, so the list has no
		// header rows.
		TopicActivity activity = open();
		assertNotNull(((ImageView) activity.findViewById(R.id.header)).getDrawable());
		assertEquals(0, ((ListView) activity.findViewById(android.R.id.list)).getHeaderViewsCount());
	}

	@Test
	public void homeClosesTheScreen() {
		TopicActivity activity = open();
		// Home finishes this screen rather than starting another.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
	}
}
