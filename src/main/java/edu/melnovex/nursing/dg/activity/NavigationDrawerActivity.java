package edu.melnovex.nursing.dg.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import edu.melnovex.nursing.dg.R;

public class NavigationDrawerActivity extends AppCompatActivity {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private CharSequence mTitle;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base layout is set through super because this class overrides setContentView to
		// inflate into R.id.content, and that frame exists only after this call.
		super.setContentView(R.layout.activity_navigation_drawer);

		// Get toolbar layout view
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Both titles start as the activity title. setTitle later updates only mTitle, so the open
		// drawer keeps showing the original title.
		mDrawerTitle = mTitle = getTitle();

		String[] drawerTitles = getResources().getStringArray(
				R.array.drawer_items);
		Log.d("Nav", "onCreate: drawerTitles=" + drawerTitles);

		mDrawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) this.findViewById(R.id.left_drawer);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		// set up the drawer's list view with items and click listener
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, drawerTitles));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.drawer_open, R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mDrawerTitle);
			}
		};

		// hide hamburger icon
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// The drawer item is checked from the intent only on a fresh start. On recreation the
		// restored state is left alone.
		if (savedInstanceState == null) {
			mDrawerList.setItemChecked(getIntent().getIntExtra("drawer_position", 0), true);
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// Every launch from a drawer activity carries the checked drawer position. The next drawer
		// activity reads it in onCreate to highlight the same item.
		intent.putExtra("drawer_position", mDrawerList.getCheckedItemPosition());
		super.startActivity(intent);
	}

	/** The click listener for ListView in the navigation drawer */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	/** Marks the selected drawer item and returns to the main screen */
	private void selectItem(int position) {
		// Highlight the selected item and close the drawer
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);

		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP returns to an existing MainActivity and removes the activities above it,
		// rather than stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mTitle = title;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Subclass layouts go into the drawer layout's content frame. Subclasses must therefore call
	 * this after super.onCreate has set the base layout.
	 */
	@Override
	public void setContentView(int layoutResID) {
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content);
		getLayoutInflater().inflate(layoutResID, frameLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.guides_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Pass the event to ActionBarDrawerToggle, if it returns
	    // true, then it has handled the app icon touch event
	    if (mDrawerToggle.onOptionsItemSelected(item)) {
	        return true;
	    }
	    switch (item.getItemId()) {
	        case R.id.menu_home: 
	            Intent home = new Intent(this, MainActivity.class);
	            startActivity(home);
	            return true;
	        default: return super.onOptionsItemSelected(item);
	    }
	}
}
