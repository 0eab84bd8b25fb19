/*
 * For one chapter, builds every topic's WebView in onCreateView and then lets the pager hand out
 * those same views. The arguments give the first bar title, the starting page and the chapter's
 * topics array. On each swipe, the listener writes the page index into the activity and retitles
 * the bar from titles gathered in the same loop. The host must be a FactActivity, since it
 * supplies the client, the formatting and the shared map.
 */
package edu.melnovex.nursing.dg.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import edu.melnovex.nursing.dg.R;
import edu.melnovex.nursing.dg.activity.FactActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A swipeable page per topic of a chapter, each a WebView of the topic's page. Every page's
 * WebView is made at once and put into FactActivity.mWebViews under its index, so that the
 * activity's menu acts on all of them.
 */
public class FactViewPagerFragment extends Fragment {

	private static final String TITLE = "title";
	private static final String POSITION = "position";
	private static final String RES_ID = "res_id";

	/**
	 * resId is the chapter's topics array: [title, page, image] for each topic.
	 */
	public static FactViewPagerFragment newInstance(String title, int position, int resId) {
		FactViewPagerFragment fragment = new FactViewPagerFragment();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putInt(POSITION, position);
		args.putInt(RES_ID, resId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pager, container, false);
		final TextView title = (TextView) view.findViewById(R.id.pager_title);
		final FactActivity activity = (FactActivity) getActivity();

		final List<String> titles = new ArrayList<>();
		// The map is static and keyed by index, so it is emptied first. Otherwise, after a longer
		// chapter, this shorter chapter would leave that chapter's later WebViews in place.
		FactActivity.mWebViews.clear();
		TypedArray topics = getResources().obtainTypedArray(getArguments().getInt(RES_ID));
		// Each topic takes three entries: a nine-entry array gives indices 0, 3 and 6, which are
		// stored as pages 0, 1 and 2.
		for (int index = 0; index < topics.length(); index += 3) {
			titles.add(getString(topics.getResourceId(index, -1)));
			WebView webView = new WebView(activity);
			webView.setWebViewClient(activity.webViewClient);
			webView.loadUrl("file:///android_asset/" + getString(R.string.prefix) + "/"
					+ getResources().getResourceEntryName(topics.getResourceId(index + 1, -1))
					+ ".html");
			activity.formatView(webView);
			FactActivity.mWebViews.put(index / 3, webView);
		}
		topics.recycle();

		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		// makePage returns the stored view, so a page that the pager drops and later rebuilds is
		// the same WebView and is not reloaded.
		pager.setAdapter(new PageViewAdapter(titles.size()) {
			@Override
			protected View makePage(ViewGroup container, int position) {
				return FactActivity.mWebViews.get(position);
			}
		});
		// This jump runs before the page listener is attached and so fires nothing. That is why
		// the title is set from the argument instead.
		pager.setCurrentItem(getArguments().getInt(POSITION), false);
		title.setText(getArguments().getString(TITLE));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Back and forward step from the page in view.
				activity.mPosition = position;
				title.setText(titles.get(position));
			}
		});
		return view;
	}
}
