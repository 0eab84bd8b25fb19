/*
 * Backs an expandable list from a map of group rows to child-row lists. The group order is fixed
 * once, in the constructor, by copying the map's keys, while every count and child lookup goes
 * back to the map through that group row. Group views get their title at once and their image
 * through the ImageFetcher, which may fill it in later. Child views are a single text view holding
 * the row's title.
 */
package edu.melnovex.nursing.dg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import edu.melnovex.nursing.dg.R;
import edu.melnovex.nursing.dg.utils.ImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The home screen's drawer: a group a guide (and the table-of-contents row), in the map's order,
 * with the guide's chapters as children. A group whose list is null has no children.
 */
public class AllGuidesAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater mInflater;
	private final ImageFetcher mImageFetcher;
	private final HashMap<RowItem, List<RowItem>> mChildren;
	private final List<RowItem> mGroups;

	public AllGuidesAdapter(Context context, ImageFetcher imageFetcher,
							HashMap<RowItem, List<RowItem>> children) {
		mInflater = LayoutInflater.from(context);
		mImageFetcher = imageFetcher;
		mChildren = children;
		// Groups are a snapshot, so keys added to the map later are never shown. A list put under
		// an existing key is picked up, because children are looked up on every call.
		mGroups = new ArrayList<>(children.keySet());
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<RowItem> children = mChildren.get(mGroups.get(groupPosition));
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The list view asks for children only at positions below getChildrenCount, so a group
		// whose list is null is never reached here.
		return mChildren.get(mGroups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids repeat across groups: the first child of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
							 ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.drawer_group_item, parent, false);
		}
		RowItem row = mGroups.get(groupPosition);
		((TextView) convertView.findViewById(R.id.group_title)).setText(row.getTitle());
		// The fetcher sets the view's picture at once, either a cached bitmap or its loading
		// image, so a recycled view does not keep the previous group's picture while the load
		// runs.
		mImageFetcher.loadImage(row.getImageId(),
				(ImageView) convertView.findViewById(R.id.group_image));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
							 View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.drawer_list_item, parent, false);
		}
		RowItem row = (RowItem) getChild(groupPosition, childPosition);
		((TextView) convertView).setText(row.getTitle());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
