package edu.melnovex.nursing.dg.utils;

/**
 * Implemented by an activity that follows the page in view of its fragment's pager.
 */
public interface OnPageSelectedListener {

	void onPageSelected(int position);
}
