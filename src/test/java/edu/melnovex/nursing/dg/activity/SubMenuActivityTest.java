/*
 * Checks the guide pager screen opened with a guide position. The pager title and mTrail follow
 * the guide in view, and a chapter click opens its topics with the extras the chapter screen
 * needs. Back and forward wrap around the guides, and the drawer, the home menu item and Up all
 * lead home.
 */
package edu.melnovex.nursing.dg.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import edu.melnovex.nursing.dg.R;
import edu.melnovex.nursing.dg.adapter.RowItem;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubMenuActivityTest {

	/**
	 * Each call builds a new screen on the given guide and drains the main looper, so the pager's
	 * title is set before the caller reads it.
	 */
	private SubMenuActivity open(int position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubMenuActivity.class)
				.putExtra("position", position);
		SubMenuActivity activity = Robolectric.buildActivity(SubMenuActivity.class, intent).setup().get();
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	private static String pageTitle(SubMenuActivity activity) {
		return ((TextView) activity.findViewById(R.id.pager_title)).getText().toString();
	}

	@Test
	public void guideChaptersOpenTopicsOfTheGuideInView() {
		SubMenuActivity activity = open(0);
		assertEquals("Understanding Dementia", pageTitle(activity));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(1, false);
		shadowOf(getMainLooper()).idle();
		assertEquals("Communication", pageTitle(activity));
		// mTrail names the guide in view with a 1-based number: page 1 gives guide_2.
		assertEquals("guide_2", activity.mTrail);

		// The pager keeps only some pages as children and not in page order, so the grid of guide
		// 2 is found by its first chapter's title.
		GridView grid = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView page = (GridView) pager.getChildAt(i);
			if (((RowItem) page.getItemAtPosition(0)).getTitle().equals("Talking With the Person")) {
				grid = page;
			}
		}
		grid.performItemClick(null, 1, 1);
		Intent topics = shadowOf(activity).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), topics.getComponent().getClassName());
		assertEquals("Non-verbal Communication", topics.getStringExtra("title"));
		assertEquals(R.array.chapter_2_2, topics.getIntExtra("res_id", 0));
		assertEquals(1, topics.getIntExtra("position", -1));
		// The crumb joins the trail and the 1-based chapter number: guide_2 and position 1 give
		// guide_2_poi_2_html.
		assertEquals("guide_2_poi_2_html", topics.getStringExtra("cookie_crumbs"));
	}

	@Test
	public void backAndForwardWrapAroundTheGuides() {
		// Position 3 is the last of the four guides. Forward wraps to guide 0, whose trail is
		// guide_1, and back from 0 wraps to 3, whose trail is guide_4.
		SubMenuActivity activity = open(3);
		assertEquals("Behaviour and Safety", pageTitle(activity));
		activity.navForward(null);
		shadowOf(getMainLooper()).idle();
		assertEquals("Understanding Dementia", pageTitle(activity));
		assertEquals("guide_1", activity.mTrail);
		activity.navBack(null);
		shadowOf(getMainLooper()).idle();
		assertEquals("Behaviour and Safety", pageTitle(activity));
		assertEquals("guide_4", activity.mTrail);
	}

	@Test
	public void drawerItemsAndHomeLeadHome() {
		SubMenuActivity activity = open(0);
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		assertEquals(2, drawer.getCount());
		drawer.performItemClick(null, 1, 1);
		Intent fromDrawer = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), fromDrawer.getComponent().getClassName());
		// The drawer click returns to home with clear-top and passes the clicked drawer row as
		// drawer_position.
		assertTrue((fromDrawer.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(1, fromDrawer.getIntExtra("drawer_position", -1));

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_home));
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Up leads home just as the home menu item does.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
