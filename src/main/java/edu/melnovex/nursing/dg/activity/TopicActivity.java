/*
 * Shows one point of interest: its title, a list of facts built from nested typed-array resources,
 * and either a header image or an HTML chapter page, chosen by whether the crumb string names a
 * raw resource. onCreate reads its state from the launching intent or a restored bundle, picks the
 * flipper page, then calls updateContent, which builds mFactList and hands it to addListAdapter.
 * navForward and navBack step through the sibling list passed in as row_item, rewrite the crumbs,
 * flip the page when needed and rerun updateContent. A tapped fact opens FactActivity with the
 * whole fact list and its index.
 */
package edu.melnovex.nursing.dg.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nirhart.parallaxscroll.views.ParallaxListView;

import edu.melnovex.nursing.dg.R;
import edu.melnovex.nursing.dg.adapter.DetailListAdapter;
import edu.melnovex.nursing.dg.adapter.RowItem;
import edu.melnovex.nursing.dg.utils.DataHelper;
import edu.melnovex.nursing.dg.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for displaying the topics of the point of interests
 *
 */
public class TopicActivity extends NavigationDrawerActivity {

	/**
	 * Bundle keys for the four values onSaveInstanceState stores, so a recreated activity reopens
	 * the same topic.
	 */
	private static final String SAVE_TITLE = "SAVE_TITLE";
	private static final String SAVE_RES_ID = "SAVE_RES_ID";
	private static final String SAVE_POSITION = "SAVE_POSITION";
	private static final String SAVE_TRAIL = "SAVE_TRAIL";
	private String mIntentTitle;
	private int mIntentResId;
	private int mPosition;
	private String mTrail;
	/**
	 * Both lists get the same adapter and click listener, so whichever flipper page is showing
	 * lists the same facts.
	 */
	private ListView mList, mList2;
	private List<RowItem> mFactList;
	private List<RowItem> mSubMenuList;
	private ViewFlipper mViewFlipper;
	private ImageView mImageView;
	/**
	 * True while the chapter web view page is chosen; addListAdapter then leaves the header image
	 * untouched.
	 */
	private boolean mNoImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// A fresh launch reads the intent extras; a recreated activity reads the saved bundle
		// instead, so a topic reached with navForward or navBack survives a restart.
		if (savedInstanceState == null) {
			mIntentTitle = getIntent().getStringExtra("title");
			mIntentResId = getIntent().getIntExtra("res_id", -1);
			mPosition = getIntent().getIntExtra("position", -1);
			mTrail = getIntent().getStringExtra("cookie_crumbs");
		} else {
			mIntentTitle = savedInstanceState.getString(SAVE_TITLE);
			mIntentResId = savedInstanceState.getInt(SAVE_RES_ID);
			mPosition = savedInstanceState.getInt(SAVE_POSITION);
			mTrail = savedInstanceState.getString(SAVE_TRAIL);
		}

		// The sibling list always comes from the intent, even on restore, because it is not saved
		// in the bundle; navForward and navBack step through it.
		DataHelper dh = (DataHelper) getIntent().getSerializableExtra(
				"row_item");
		if (dh != null)
			mSubMenuList = dh.getItems();

		// getIdentifier returns 0 when no raw resource has the crumb name, so resid picks the
		// page: nonzero shows the web view, zero keeps the image list.
		int resid = 0;
		if (mTrail != null) {
			resid = getResources().getIdentifier(mTrail, "raw", getPackageName());
		}
		setContentView(R.layout.activity_topic_view_flipper);
		mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

		if (resid != 0) {
			mNoImage = true;
			// showNext moves from the flipper's first child to the web view page before the asset
			// HTML of the same name loads.
			mViewFlipper.showNext();
			WebView wv = (WebView) findViewById(R.id.chapterWebView);
			wv.loadUrl("file:///android_asset/" + getString(R.string.prefix)
					+ "/" + mTrail + ".html");
		} else
			mNoImage = false;

		mList = (ListView) findViewById(android.R.id.list);
		mList2 = (ListView) findViewById(R.id.list2);

		// This goes to the drawer activity's setTitle override, which also stores the title for
		// the toolbar, while the topic's own title goes in submenu_title.
		setTitle(getIntent().getStringExtra("parent_title"));
		updateContent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		outState.putString(SAVE_TITLE, mIntentTitle);
		outState.putInt(SAVE_RES_ID, mIntentResId);
		outState.putInt(SAVE_POSITION, mPosition);
		outState.putString(SAVE_TRAIL, mTrail);
		super.onSaveInstanceState(outState);
	}

	/**
	 * This method is used for displaying the list view of topics with images or
	 * web view
	 */
	public void updateContent() {

		mFactList = null;

		final TextView text = (TextView) findViewById(R.id.submenu_title);
		text.setText(mIntentTitle);

		// The topic's typed array holds the header image at index 1 and the id of its fact array
		// at index 2. typeArray is recycled before the facts are read, since only the extracted id
		// is needed.
		TypedArray typeArray = getResources()
				.obtainTypedArray(mIntentResId);
		int image = typeArray.getResourceId(1, -1);
		int factResourceId = typeArray.getResourceId(2, -1);
		TypedArray factArray = getResources()
				.obtainTypedArray(factResourceId);
		typeArray.recycle();

		createFactList(factArray);

		addListAdapter(factResourceId, image);

	}

	/**
	 * This method is used for creating the list of topics with respective
	 * titles and descriptions
	 *
	 * @param facts
	 *            the typed array of topics, recycled afterwards
	 */
	public void createFactList(TypedArray facts) {

		mFactList = new ArrayList<>();

		// Facts come in triples of title string, raw description and drawable, so a 9-entry array
		// gives 3 rows at i = 0, 3 and 6.
		for (int i = 0; i < facts.length(); i += 3) {

			// topic/fact titles
			String title = getString(facts.getResourceId(i, -1));
			// topic/fact descriptions
			String desc = Utils.getRawString(this,
					facts.getResourceId(i + 1, -1)).replaceAll("<title.*.title>",
							"");
			// topic/fact drawable resources
			int imageid = facts.getResourceId(i + 2, -1);
			mFactList.add(buildRow(title, imageid, desc));
		}

		// The array is recycled here, so callers must not use it after this call.
		facts.recycle();
	}

	/**
	 * The method assigns the view to be a webview or a listview and also sets
	 * the Background image
	 *
	 * @param resId
	 *            the resource id
	 * @param imgid
	 *            the image id
	 */
	public void addListAdapter(final int resId, int imgid) {

		if (!mNoImage) {

			// The old header is removed first so repeated calls from navForward and navBack don't
			// stack headers. Portrait inflates a new parallax header; landscape reuses the header
			// view already in the layout.
			mList.removeHeaderView(mImageView);

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				mImageView = (ImageView) getLayoutInflater().inflate(
						R.layout.header, null);
				mImageView.setImageDrawable(getResources().getDrawable(
						imgid));
				if (mList instanceof ParallaxListView) {
					((ParallaxListView) mList).addParallaxedHeaderView(
							mImageView, null, false);
				}
			} else {
				mImageView = (ImageView) findViewById(R.id.header);
				mImageView.setImageDrawable(getResources().getDrawable(
						imgid));
			}
		}

		// Set the adapter for listview
		DetailListAdapter adapter = new DetailListAdapter(this,
				mFactList);
		mList.setAdapter(adapter);
		mList2.setAdapter(adapter);

		OnItemClickListener listener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RowItem item = (RowItem) parent.getItemAtPosition(position);
				Intent i = new Intent(TopicActivity.this,
						FactActivity.class);
				i.putExtra("parent_title", mIntentTitle);
				// The tapped list's header count is subtracted so the position indexes
				// mFactList. With one parallax header, tapped row 1 becomes fact 0.
				i.putExtra("position", position - ((ListView) parent).getHeaderViewsCount());
				i.putExtra("title", item.getTitle());
				i.putExtra("res_id", resId);
				// DataHelper wraps the whole mFactList, so FactActivity gets every fact and not
				// only the tapped one.
				i.putExtra("row_item", new DataHelper(mFactList));
				startActivity(i);
			}
		};

		mList.setOnItemClickListener(listener);
		mList2.setOnItemClickListener(listener);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home closes this screen and returns to whatever launched it, instead of the
				// drawer's menu handling.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private RowItem buildRow(String title, int imageid, String desc) {

		RowItem row = new RowItem(); // Create each row in the list

		row.setImageId(imageid);
		row.setTitle(title);
		row.setDescription(desc);

		return row;
	}

	public void navForward(View v) {
		// The last valid index, size minus one, is passed to the Utils step helper; the new row's
		// title and resource id then drive updateContent.
		mPosition = Utils.getForwardPosition(mPosition,
				mSubMenuList.size() - 1);
		RowItem row = mSubMenuList.get(mPosition);
		mIntentTitle = row.getTitle();
		mIntentResId = row.getResId();

		// The crumbs keep everything through "_poi_" and get the new 1-based index plus "_html",
		// so "guide_2_poi_3_html" becomes "guide_2_poi_4_html" when mPosition becomes 3.
		if (mTrail != null)
			mTrail = mTrail.substring(0, mTrail.indexOf("_poi_") + 5)
					+ (mPosition + 1) + "_html";

		int resid = 0;
		if (mTrail != null) {
			resid = getResources().getIdentifier(mTrail, "raw", getPackageName());
		}

		if (resid != 0) {
			mNoImage = true;
			WebView wv = (WebView) findViewById(R.id.chapterWebView);
			wv.loadUrl("file:///android_asset/" + getString(R.string.prefix)
					+ "/" + mTrail + ".html");
			// The flipper moves only when the wrong page is showing; with two children, another
			// showNext on the web view page would cycle back to the image list.
			if (mViewFlipper.getCurrentView().getId() == R.id.imageList)
				mViewFlipper.showNext();
		} else {
			mNoImage = false;
			if (mViewFlipper.getCurrentView().getId() == R.id.webViewList)
				mViewFlipper.showPrevious();
		}

		// mNoImage is set before updateContent so addListAdapter knows whether to rebuild the
		// header image.
		updateContent();
	}

	public void navBack(View v) {
		// navBack mirrors navForward using Utils.getBackPosition; the crumb rewrite and page
		// choice are the same.
		mPosition = Utils.getBackPosition(mPosition,
				mSubMenuList.size() - 1);
		RowItem row = mSubMenuList.get(mPosition);
		mIntentTitle = row.getTitle();
		mIntentResId = row.getResId();

		if (mTrail != null)
			mTrail = mTrail.substring(0, mTrail.indexOf("_poi_") + 5)
					+ (mPosition + 1) + "_html";

		int resid = 0;
		if (mTrail != null) {
			resid = getResources().getIdentifier(mTrail, "raw", getPackageName());
		}

		if (resid != 0) {
			mNoImage = true;

			WebView wv = (WebView) findViewById(R.id.chapterWebView);
			wv.loadUrl("file:///android_asset/" + getString(R.string.prefix)
					+ "/" + mTrail + ".html");

			if (mViewFlipper.getCurrentView().getId() == R.id.imageList)
				mViewFlipper.showNext();

		} else {
			mNoImage = false;
			if (mViewFlipper.getCurrentView().getId() == R.id.webViewList)
				mViewFlipper.showPrevious();
		}

		updateContent();
	}
}
