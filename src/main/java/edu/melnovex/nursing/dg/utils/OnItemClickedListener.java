package edu.melnovex.nursing.dg.utils;

import android.content.Intent;

/**
 * Implemented by an activity whose fragment builds the intent of a tapped item and hands it on.
 */
public interface OnItemClickedListener {

	void onItemClicked(Intent i);
}
