/*
 * Home screen that shows a GuidesGridFragment and a navigation drawer with an ExpandableListView
 * of guides read from typed-array resources. getListHeaders builds the group rows in resource
 * order, adds a final table-of-contents group, and gives every child row the list of its siblings
 * so later screens can page through them. A child click starts TopicActivity with extras
 * describing the chosen row; a click on group 4 starts BookActivity. The ImageFetcher that loads
 * thumbnails follows the lifecycle: onResume lets it run, onPause stops it and flushes its cache,
 * and onDestroy closes the cache. onCreate also makes sure the "prefFontSize" and "prefInverted"
 * preferences exist for FactActivity.
 */
package edu.melnovex.nursing.dg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import edu.melnovex.nursing.dg.R;
import edu.melnovex.nursing.dg.adapter.AllGuidesAdapter;
import edu.melnovex.nursing.dg.adapter.RowItem;
import edu.melnovex.nursing.dg.fragment.GuidesGridFragment;
import edu.melnovex.nursing.dg.utils.DataHelper;
import edu.melnovex.nursing.dg.utils.ImageCache;
import edu.melnovex.nursing.dg.utils.ImageFetcher;
import edu.melnovex.nursing.dg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity {

	private DrawerLayout mDrawerLayout;
	private ExpandableListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private AllGuidesAdapter mAdapter;
	private ImageFetcher mImageFetcher;
	/**
	 * Name of the thumbnail cache directory, passed to ImageCacheParams.
	 */
	private static final String IMAGE_CACHE_DIR = "all_route_thumbs";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		// The toolbar must become the action bar before getSupportActionBar is used below.
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		// Set up the navigation drawer
		createNavigationDrawer();

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The custom view holds the R.id.title TextView that the overridden setTitle writes to.
		// The built-in title is hidden, so only this view shows a title.
		final View customNavView = inflater.inflate(R.layout.actionbar, null);
		actionBar.setCustomView(customNavView);
		setTitle(R.string.app_name);

		// Create drawer toggle / indicator
		mDrawerToggle = new ActionBarDrawerToggle(
				this,
				mDrawerLayout,
				R.string.drawer_open,
				R.string.drawer_close
		){
			// The title stays the app name whether the drawer is open or closed.
			@Override
			public void onDrawerClosed(View view){
				setTitle(getString(R.string.app_name));
			}
			@Override
			public void onDrawerOpened(View drawerView){
				setTitle(getString(R.string.app_name));
			}
		};
		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		addGuidesGridFragment();	
		
		// Open drawer
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		// The drawer opens at launch only while "drawer_position" is absent from this activity's
		// private preferences, so only at the first launch: opening it writes the key.
		if (!sharedPreferences.contains("drawer_position")){
			// The key is missing only until the first launch writes it, so the drawer is shown
			// open on that first launch only.
			mDrawerLayout.closeDrawer(mDrawerList);
			mDrawerLayout.openDrawer(Gravity.LEFT);
			sharedPreferences.edit().putInt("drawer_position", 0).apply();
		}
		
		// Keep track of font size and inversions
		final SharedPreferences prefs = PreferenceManager.
				getDefaultSharedPreferences(getBaseContext());
		
		// The values just read are written back, so after the first launch both keys hold at least
		// the defaults 110 and false.
		final SharedPreferences.Editor edit = prefs.edit();
		final int textZoom = prefs.getInt("prefFontSize", 110);
		final boolean inverted = prefs.getBoolean("prefInverted", false);
		edit.putInt("prefFontSize", textZoom);
		edit.putBoolean("prefInverted", inverted);
		edit.apply();
	}

	private void createNavigationDrawer(){
		// Set up the drawer
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// Image fetcher setup
		final ImageCache.ImageCacheParams cacheParams = 
				new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		// The in-memory thumbnail cache may use a quarter of the app's memory.
		cacheParams.setMemCacheSizePercent(0.25f);
		// Thumbnails are requested at the largest grid dimension that Utils reports for this
		// screen.
		final int width = Utils.getLargestGridDimension(this);
		mImageFetcher = new ImageFetcher(this, width);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		
		mDrawerList = (ExpandableListView) findViewById(R.id.left_drawer);
		mAdapter = new AllGuidesAdapter(this,
				mImageFetcher, 
				getListHeaders());

		mDrawerList.setAdapter(mAdapter);

		// Optional: Enable fast scrolling
		mDrawerList.setFastScrollEnabled(true);

		mDrawerList.setOnGroupClickListener(
				new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
												View v,
												int groupPosition,
												long id) {
						// Group position 4 opens BookActivity instead of expanding. Returning
						// false still lets the list apply its default group-click handling.
						if (groupPosition == 4){
							Intent intent = 
									new Intent(MainActivity.this, BookActivity.class);
							startActivity(intent);
						}
						return false;
					}
				});
		
		// Create listener for the expandable list view
		mDrawerList.setOnChildClickListener(
				new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
												View v,
												int groupPosition,
												int childPosition,
												long id) {
						if (groupPosition != 4){
							RowItem rowItem = (RowItem) mAdapter.
									getChild(groupPosition, childPosition);

							Intent intent = new Intent(MainActivity.this, 
									TopicActivity.class);
							// These extras use the same keys that FactActivity reads:
							// parent_title, title, res_id, position and row_item.
							intent.putExtra("parent_title", "Main Menu");
							intent.putExtra("title", rowItem.getTitle());
							intent.putExtra("res_id", rowItem.getResId());
							intent.putExtra("position", childPosition);
							intent.putExtra("row_item", 
									new DataHelper(rowItem.getSiblingList()));
							intent.putExtra("drawer_position", 1);
							// Positions are turned 1-based: group 0, child 2 gives
							// "guide_1_poi_3_html".
							final String cookiesCrumbs = "guide_" +
									(groupPosition + 1) + "_poi_" +
									(childPosition + 1) + "_html";
							intent.putExtra("cookie_crumbs", cookiesCrumbs);

							startActivity(intent);
						}
						return false;
					}
				});
		
		// On every layout pass the expand indicator is placed from 70 px left of the list's right
		// edge up to its width; for a list at left 0 that is 300 wide, that gives 230 to 300.
		// Before JELLY_BEAN_MR2 only the non-relative setter exists.
		mDrawerList.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
							mDrawerList.setIndicatorBounds(
									mDrawerList.getRight() - 70,
									mDrawerList.getWidth());
						} else {
							mDrawerList.setIndicatorBoundsRelative(
									mDrawerList.getRight() - 70,
									mDrawerList.getWidth());
						}
					}
				});
	}
	
	@Override
	public void setTitle(CharSequence title) {
		final TextView actionBarTv = (TextView) findViewById(R.id.title);
		actionBarTv.setText(title);
	}

	/**
	 * Puts the guides grid into R.id.content without a tag; onCreate calls it every time.
	 */
	private boolean addGuidesGridFragment(){
		Fragment content = new GuidesGridFragment();
		getSupportFragmentManager().beginTransaction().
				add(R.id.content, content).commit();
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button to open or close the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)){
			return true;
		}
		
		return super.onOptionsItemSelected(item);	
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred
		mDrawerToggle.syncState();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		// While the activity is hidden, fetch tasks are told to stop early and the cache is
		// flushed; onResume clears the flag and refreshes the list so thumbnails load again.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}

	// Get items for navigation drawer
	private HashMap<RowItem, List<RowItem>> getListHeaders(){
		TypedArray guideArray = getResources().
				obtainTypedArray(R.array.guides);
		HashMap<RowItem, List<RowItem>> map = new LinkedHashMap<>();
		for (int index = 0; index < guideArray.length(); index++) {
			TypedArray typedArray = getResources().obtainTypedArray(
					guideArray.getResourceId(index, -1));
			String title = getString(typedArray.
					getResourceId(0, -1));
			map.put(buildRow(typedArray.
							getResourceId(1, -1),
						title,
						guideArray.
							getResourceId(index, -1)),
					getListChildren(typedArray.
							getResourceId(2, -1)));
			// Each TypedArray is recycled once its values are read, because the resources system
			// reuses these arrays.
			typedArray.recycle();
		}

		guideArray.recycle();

		map.put(buildRow(R.drawable.toc,
				getString(R.string.table_of_contents),
				-1), null);

		return map;
	}

	/**
	 * Two passes over the same array: the first builds plain rows into siblingList, and the second
	 * builds the returned rows, each pointing at that one shared siblingList. Item arrays use the
	 * same layout: 0 is the title, 1 the image.
	 */
	private List<RowItem> getListChildren(int resId){
		TypedArray itemArray = getResources().obtainTypedArray(resId);
		List<RowItem> siblingList = new ArrayList<>();
		for (int index = 0; index < itemArray.length(); index++){
			TypedArray typedArray = getResources().obtainTypedArray(
					itemArray.getResourceId(index, -1));
			String title = getString(typedArray.getResourceId(0, -1));
			RowItem rowItem = buildRow(typedArray.getResourceId(1, -1),
					title,
					itemArray.getResourceId(index, -1));
			siblingList.add(rowItem);
			typedArray.recycle();
		}

		List<RowItem> children = new ArrayList<>();
		for (int index = 0; index < itemArray.length(); index++) {
			TypedArray typedArray = getResources().obtainTypedArray(
					itemArray.getResourceId(index, -1));
			String title = getString(typedArray.getResourceId(0, -1));
			RowItem rowItem = buildRow(typedArray.getResourceId(1, -1),
					title,
					itemArray.getResourceId(index, -1),
					siblingList);
			children.add(rowItem);
			typedArray.recycle();
		}

		itemArray.recycle();
		return children;
	}

	/**
	 * imageId is the image. resId is the row's own typed-array resource id.
	 */
	private RowItem buildRow(int imageId, String title, int resId){
		RowItem rowItem = new RowItem();
		rowItem.setImageId(imageId);
		rowItem.setTitle(title);
		rowItem.setResId(resId);
		return rowItem;
	}

	/**
	 * Same as the three-argument builder, but also attaches the sibling list that becomes the
	 * "row_item" extra when the row is clicked.
	 */
	private RowItem buildRow(int imageId, String title, int resId,
							 List<RowItem> siblingList){
		RowItem rowItem = new RowItem();
		rowItem.setImageId(imageId);
		rowItem.setTitle(title);
		rowItem.setResId(resId);
		rowItem.setSiblingList(siblingList);
		return rowItem;
	}

}
