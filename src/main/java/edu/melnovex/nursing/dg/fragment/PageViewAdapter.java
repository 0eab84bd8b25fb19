/*
 * Turns a subclass's makePage into pager pages. Each page's key object is the view itself, so
 * isViewFromObject is an identity check and destroyItem only detaches the view.
 */
package edu.melnovex.nursing.dg.fragment;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager whose pages are plain views: each page is the view that makePage gives, added while the
 * pager keeps it.
 */
abstract class PageViewAdapter extends PagerAdapter {

	/**
	 * This value is fixed at construction, so notifyDataSetChanged cannot change the number of
	 * pages.
	 */
	private final int mCount;

	PageViewAdapter(int count) {
		mCount = count;
	}

	protected abstract View makePage(ViewGroup container, int position);

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = makePage(container, position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
