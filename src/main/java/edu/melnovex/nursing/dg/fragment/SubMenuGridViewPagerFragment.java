/*
 * Builds a pager over the guides from R.array.guides and makes each page only when the pager asks
 * for it. The guide's own array is reopened to find its chapters, which become a grid; a tapped
 * chapter becomes an intent that is handed to the activity. The host must implement
 * OnItemClickedListener and OnPageSelectedListener and must be a SubMenuActivity, since the code
 * casts to each.
 */
package edu.melnovex.nursing.dg.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import edu.melnovex.nursing.dg.R;
import edu.melnovex.nursing.dg.activity.SubMenuActivity;
import edu.melnovex.nursing.dg.activity.TopicActivity;
import edu.melnovex.nursing.dg.adapter.RowItem;
import edu.melnovex.nursing.dg.utils.DataHelper;
import edu.melnovex.nursing.dg.utils.OnItemClickedListener;
import edu.melnovex.nursing.dg.utils.OnPageSelectedListener;

import java.util.List;

/**
 * A swipeable page per guide, each a grid of the guide's chapters. The activity hears of every
 * page that comes into view, and gets the intent of a tapped chapter.
 */
public class SubMenuGridViewPagerFragment extends Fragment {

	private static final String POSITION = "position";

	public static SubMenuGridViewPagerFragment newInstance(int position) {
		SubMenuGridViewPagerFragment fragment = new SubMenuGridViewPagerFragment();
		Bundle args = new Bundle();
		args.putInt(POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pager, container, false);
		final TextView title = (TextView) view.findViewById(R.id.pager_title);
		// These rows are read once and shared by the adapter and the page listener, so a page
		// index is always a guide index.
		final List<RowItem> guides = GuidesGridFragment.buildRows(getResources(), R.array.guides);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(new PageViewAdapter(guides.size()) {
			@Override
			protected View makePage(ViewGroup container, int position) {
				final RowItem guide = guides.get(position);
				// The res id is the guide's [title, image, chapters] array. Index 2 is read into
				// new rows every time the pager makes this page again.
				TypedArray guideArray = getResources().obtainTypedArray(guide.getResId());
				final List<RowItem> chapters = GuidesGridFragment.buildRows(getResources(),
						guideArray.getResourceId(2, -1));
				guideArray.recycle();
				return GuidesGridFragment.buildGrid(inflater, container, chapters,
						new AdapterView.OnItemClickListener() {
							// In this listener, position is the tapped chapter's index in the
							// grid, which hides the page position of makePage.
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
													int position, long id) {
								((OnItemClickedListener) getActivity()).onItemClicked(
										chapterIntent(guide, chapters, position));
							}
						});
			}
		});
		// This runs before the listener is attached, so it triggers nothing on its own.
		pager.setCurrentItem(getArguments().getInt(POSITION), false);
		ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				title.setText(guides.get(position).getTitle());
				((OnPageSelectedListener) getActivity()).onPageSelected(position);
			}
		};
		pager.addOnPageChangeListener(listener);
		// The first page in view is selected too, so title and activity follow it.
		listener.onPageSelected(pager.getCurrentItem());
		return view;
	}

	/**
	 * The intent that opens a chapter's topics, as the home screen's drawer builds it.
	 */
	private Intent chapterIntent(RowItem guide, List<RowItem> chapters, int position) {
		RowItem chapter = chapters.get(position);
		Intent intent = new Intent(getActivity(), TopicActivity.class);
		intent.putExtra("parent_title", guide.getTitle());
		intent.putExtra("title", chapter.getTitle());
		intent.putExtra("res_id", chapter.getResId());
		intent.putExtra("position", position);
		// The DataHelper carries the same list that the grid shows, so the position extra indexes
		// into it.
		intent.putExtra("row_item", new DataHelper(chapters));
		// cookie crumbs are guide_#_poi_# where # is position beginning with 1
		intent.putExtra("cookie_crumbs", ((SubMenuActivity) getActivity()).mTrail
				+ "_poi_" + (position + 1) + "_html");
		// For example, with mTrail guide_2 and position 2, cookie_crumbs is guide_2_poi_3_html.
		return intent;
	}
}
