/*
 * Checks the home screen: its title, the default font size it stores, the guide grid that opens
 * each guide, and the expandable drawer that opens chapters or the book. Thumbnails reach the
 * drawer through the image loader's background work, so the last step polls the main looper until
 * the full bitmap arrives.
 */
package edu.melnovex.nursing.dg.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import edu.melnovex.nursing.dg.R;
import edu.melnovex.nursing.dg.adapter.RowItem;
import edu.melnovex.nursing.dg.utils.DataHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void homeShowsGuidesAndDrawerThatOpenTheirScreens() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		assertEquals("Dementia Care Guide", ((TextView) activity.findViewById(R.id.title)).getText());
		// Starting home stores 110 as the font size preference.
		assertEquals(110, PreferenceManager.getDefaultSharedPreferences(activity).getInt("prefFontSize", 0));

		GridView grid = (GridView) ((ViewGroup) activity.findViewById(R.id.content)).getChildAt(0);
		assertEquals(4, grid.getCount());
		assertEquals("Communication", ((RowItem) grid.getItemAtPosition(1)).getTitle());
		// Clicking position 1 of the four guides opens the guide screen with that position.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent guide = shadowOf(activity).getNextStartedActivity();
		assertEquals(SubMenuActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(1, guide.getIntExtra("position", -1));

		// The drawer starts open.
		assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
		ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
		ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
		assertEquals(5, adapter.getGroupCount());
		assertEquals("Table of Contents", ((RowItem) adapter.getGroup(4)).getTitle());
		// The last group, Table of Contents, has no children, while group 1 has two.
		assertEquals(0, adapter.getChildrenCount(4));
		assertEquals(2, adapter.getChildrenCount(1));

		drawer.expandGroup(1);
		shadowOf(getMainLooper()).idle();
		// With only group 1 expanded, groups 0 and 1 sit at flat positions 0 and 1 and its two
		// children at 2 and 3. Position 3 is therefore the second chapter of guide 2, sent with
		// position 1.
		drawer.performItemClick(null, 3, 0);
		Intent chapter = shadowOf(activity).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), chapter.getComponent().getClassName());
		assertEquals("Non-verbal Communication", chapter.getStringExtra("title"));
		assertEquals(R.array.chapter_2_2, chapter.getIntExtra("res_id", 0));
		assertEquals(1, chapter.getIntExtra("position", -1));
		assertEquals("guide_2_poi_2_html", chapter.getStringExtra("cookie_crumbs"));
		assertEquals(2, ((DataHelper) chapter.getSerializableExtra("row_item")).getItems().size());

		// Position 6 counts the two expanded children, so it is group 4, the childless Table of
		// Contents, which opens the book screen.
		drawer.performItemClick(null, 6, 4);
		assertEquals(BookActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The drawer's thumbnails arrive through the image loader in place of the loading image.
		ImageView thumb = (ImageView) drawer.getChildAt(0).findViewById(R.id.group_image);
		// Up to 250 rounds of 20 ms, about five seconds, waiting for a bitmap wider than 64 pixels
		// so that the loading image no longer counts.
		for (int i = 0; i < 250 && !(thumb.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() > 64); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(160, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
	}
}
