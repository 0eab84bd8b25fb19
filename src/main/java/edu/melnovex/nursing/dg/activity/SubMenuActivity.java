package edu.melnovex.nursing.dg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import edu.melnovex.nursing.dg.R;
import edu.melnovex.nursing.dg.fragment.SubMenuGridViewPagerFragment;
import edu.melnovex.nursing.dg.utils.OnItemClickedListener;
import edu.melnovex.nursing.dg.utils.OnPageSelectedListener;

/**
 *This class makes use of SubMenuGridViewPagerFragment.class to display a swipe-able grid view of the guides and point
 * of interests
 */
public class SubMenuActivity extends NavigationDrawerActivity implements OnItemClickedListener, OnPageSelectedListener {

	/**
	 * This is a 0-based guide index. It stays -1 until read from the intent, and the same -1 is
	 * the fallback when the "position" extra is missing.
	 */
	private int mPosition = -1;
	private String mTag;
	public String mTrail;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_point_of_interest);

		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View actionBarView = inflater.inflate(R.layout.actionbar, null);
		bar.setCustomView(actionBarView);

		// This must follow setCustomView, because the overridden setTitle looks up R.id.title
		// inside the custom action bar view.
		setTitle(R.string.app_name);
		mPosition = getIntent().getIntExtra("position", -1);

		// cookie crumbs are guide_#_poi_# where # is position beginning with 1
		mTrail = "guide_" + (mPosition + 1);

		addGridFragment();
	}

	public void navForward(View v) {
		TypedArray guides = getResources().obtainTypedArray(R.array.guides);
		// This wraps to the first guide. With 4 guides, position 3 becomes 0.
		mPosition = mPosition == guides.length() - 1 ? 0 : mPosition + 1;
		guides.recycle();
		addGridFragment();
	}

	public void navBack(View v) {
		TypedArray guides = getResources().obtainTypedArray(R.array.guides);
		// This wraps to the last guide. With 4 guides, position 0 becomes 3.
		mPosition = mPosition == 0 ? guides.length() - 1 : mPosition - 1;
		guides.recycle();
		addGridFragment();
	}

	/**
	 * The title goes to the custom action bar TextView only. The base class setTitle is not
	 * called, so its stored title is left unchanged.
	 */
	@Override
	public void setTitle(CharSequence title) {
		TextView text = (TextView) findViewById(R.id.title);
		text.setText(title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * This method is used to add the SubMenuGridViewPagerFragment to the grid
	 * view of the guides and the point of interests
	 */
	private boolean addGridFragment() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(mTag);
		if (fragment != null)
			fm.beginTransaction().detach(fragment).commit();

		// The tag is always "0". After the first call the fragment is replaced in R.id.content
		// instead of added again.
		String tag = "0";
		if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
			SubMenuGridViewPagerFragment gridFragment = SubMenuGridViewPagerFragment
					.newInstance(mPosition);

			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, gridFragment, tag).commit();
		} else {
			SubMenuGridViewPagerFragment gridFragment = SubMenuGridViewPagerFragment
					.newInstance(mPosition);

			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content, gridFragment, tag)
					.commit();
		}
		mTag = tag;

		return true;
	}

	@Override
	public void onItemClicked(Intent i) {
		startActivity(i);
	}

	@Override
	public void onPageSelected(int position) {
		// This keeps mPosition and the crumbs in step with swipes, so navForward and navBack
		// step from the visible page and a chapter's crumbs name its guide.
		mPosition = position;
		mTrail = "guide_" + (mPosition + 1);
	}
}
