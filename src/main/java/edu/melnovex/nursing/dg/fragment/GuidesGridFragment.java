/*
 * Reads the nested resource arrays into rows with buildRows and turns rows into a grid with
 * buildGrid; SubMenuGridViewPagerFragment uses both helpers too. Here the rows are the guides, and
 * a tap starts SubMenuActivity with the tapped cell's position, which is the guide's index in
 * R.array.guides.
 */
package edu.melnovex.nursing.dg.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import edu.melnovex.nursing.dg.R;
import edu.melnovex.nursing.dg.activity.SubMenuActivity;
import edu.melnovex.nursing.dg.adapter.RowItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's grid of the guides; a guide opens its chapters.
 */
public class GuidesGridFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return buildGrid(inflater, container, buildRows(getResources(), R.array.guides),
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
											long id) {
						Intent intent = new Intent(getActivity(), SubMenuActivity.class);
						intent.putExtra("position", position);
						startActivity(intent);
					}
				});
	}

	/**
	 * A row for each entry of an array of [title, image, list] arrays, such as R.array.guides or
	 * a guide's chapters; the row's res id is the entry's own array.
	 */
	public static List<RowItem> buildRows(Resources res, int arrayId) {
		// A missing id reads as -1, for which obtainTypedArray and getString throw
		// Resources.NotFoundException. Every entry must therefore be an array with a string at
		// index 0.
		TypedArray entries = res.obtainTypedArray(arrayId);
		List<RowItem> rows = new ArrayList<>();
		for (int index = 0; index < entries.length(); index++) {
			TypedArray entry = res.obtainTypedArray(entries.getResourceId(index, -1));
			RowItem row = new RowItem();
			row.setTitle(res.getString(entry.getResourceId(0, -1)));
			row.setImageId(entry.getResourceId(1, -1));
			// The entry's own array is kept so that callers can reopen it for index 2, the entry's
			// list, as SubMenuGridViewPagerFragment does.
			row.setResId(entries.getResourceId(index, -1));
			rows.add(row);
			// Each nested TypedArray is released before the next one is obtained.
			entry.recycle();
		}
		entries.recycle();
		return rows;
	}

	/**
	 * A grid of the rows' images and titles.
	 */
	public static GridView buildGrid(final LayoutInflater inflater, ViewGroup container,
									 List<RowItem> rows,
									 AdapterView.OnItemClickListener listener) {
		GridView grid = (GridView) inflater.inflate(R.layout.fragment_grid, container, false);
		// Cells are drawn by this getView, which inflates grid_item itself when no view is offered
		// for reuse and binds the image and title by id.
		grid.setAdapter(new ArrayAdapter<RowItem>(inflater.getContext(), R.layout.grid_item, rows) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.grid_item, parent, false);
				}
				RowItem row = getItem(position);
				((ImageView) convertView.findViewById(R.id.grid_image))
						.setImageResource(row.getImageId());
				((TextView) convertView.findViewById(R.id.grid_title)).setText(row.getTitle());
				return convertView;
			}
		});
		grid.setOnItemClickListener(listener);
		return grid;
	}
}
