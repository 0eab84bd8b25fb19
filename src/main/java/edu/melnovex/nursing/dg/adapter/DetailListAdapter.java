/*
 * Shows a list of rows that is held by reference from construction, with item ids equal to
 * positions. Each row view is reused when the list passes one back. The image is set straight from
 * its drawable resource on the UI thread, and the description is parsed as HTML so that its tags
 * become styling.
 */
package edu.melnovex.nursing.dg.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import edu.melnovex.nursing.dg.R;

import java.util.List;

/**
 * A chapter's topics: each row its image, its title and its page shown as styled text.
 */
public class DetailListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final List<RowItem> mItems;

	public DetailListAdapter(Context context, List<RowItem> items) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.detail_list_item, parent, false);
		}
		// Html.fromHtml turns tags such as <b> into spans and treats plain newlines as spaces, so
		// breaks in a description need <br>.
		RowItem row = mItems.get(position);
		((ImageView) convertView.findViewById(R.id.row_image)).setImageResource(row.getImageId());
		((TextView) convertView.findViewById(R.id.row_title)).setText(row.getTitle());
		((TextView) convertView.findViewById(R.id.row_text)).setText(
				Html.fromHtml(row.getDescription()));
		return convertView;
	}
}
