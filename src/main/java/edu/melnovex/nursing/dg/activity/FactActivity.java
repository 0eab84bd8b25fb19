/*
 * Shows one fact page inside a FactViewPagerFragment and lets the user invert colours and change
 * text zoom on every WebView held in the static mWebViews map. onCreate reads the saved inversion
 * and zoom from the default shared preferences and reads the title, position and sibling list from
 * the intent. navForward and navBack move mPosition through that list and rebuild the fragment
 * through updateContent. The shared webViewClient reapplies hideReferences, inversion and zoom
 * after each page load, and opens popup and guide links in a PopupWindow. onDestroy writes
 * mInverted and mTextZoom back so the next start uses them.
 */
package edu.melnovex.nursing.dg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import edu.melnovex.nursing.dg.R;
import edu.melnovex.nursing.dg.adapter.RowItem;
import edu.melnovex.nursing.dg.fragment.FactViewPagerFragment;
import edu.melnovex.nursing.dg.utils.DataHelper;
import edu.melnovex.nursing.dg.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class FactActivity extends NavigationDrawerActivity {

	/**
	 * Static, so it is shared by every instance; the text methods below read it by keys 0 to
	 * size()-1 and expect a WebView under each of those keys.
	 */
	public static HashMap<Integer, WebView> mWebViews = new HashMap<>();
	/**
	 * Starts from "prefInverted", is flipped by toggleText, is set true by invertText and is saved
	 * in onDestroy.
	 */
	private boolean mInverted;
	/**
	 * Text zoom in percent, default 110 (the same default MainActivity seeds), saved as
	 * "prefFontSize".
	 */
	private int mTextZoom;
	private boolean mIsWhite = true;
	
	private String mParentTitle;
	private String mTitle;
	/**
	 * Index into mItems, or -1 when the intent carries no "position".
	 */
	public int mPosition;
	/**
	 * Tag of the fragment that updateContent last placed, so the next call can detach it first.
	 */
	private String mTag;
	private int mIntentResId;
	private List<RowItem> mItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The screen stays on while this activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		final SharedPreferences sharedPreferences = PreferenceManager.
				getDefaultSharedPreferences(getBaseContext());
		mInverted = sharedPreferences.getBoolean("prefInverted", false);
		mTextZoom = sharedPreferences.getInt("prefFontSize", 110);
		
		mParentTitle = getIntent().getStringExtra("parent_title");
		setTitle(mParentTitle);
		setContentView(R.layout.activity_fact);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mTitle = getIntent().getExtras().getString("title");
		mPosition = getIntent().getIntExtra("position", -1);
		mIntentResId = getIntent().getIntExtra("res_id", -1);
		// "row_item" carries a DataHelper that wraps the sibling list; navForward and navBack
		// index into mItems.
		DataHelper dataHelper = (DataHelper) getIntent().
				getSerializableExtra("row_item");
		mItems = dataHelper.getItems();
		
		// Only on a fresh start: after recreation the fragment manager restores the fragment
		// itself, and adding another would put a second one in R.id.content.
		if (savedInstanceState == null) {
			updateContent();
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fact_activity_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()){
		case R.id.menu_invert:
			toggleText();
			return true;
		case R.id.menu_increase:
			increaseText();
			return true;
		case R.id.menu_decrease:
			decreaseText();
			return true;
		// Up goes to TopicActivity with FLAG_ACTIVITY_CLEAR_TOP, so if a TopicActivity is already
		// on the back stack, the activities above it are finished.
		case android.R.id.home:
			Intent intent = new Intent(FactActivity.this,
									TopicActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}
	
	/**
	 * The new fragment is always tagged "0". On the first call nothing carries that tag, so one is
	 * added; later calls detach the old one under mTag and replace it with a fragment built from
	 * the current mTitle and mPosition.
	 */
	public void updateContent(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragmentToRemove = getSupportFragmentManager().
				findFragmentByTag(mTag);
		if (fragmentToRemove != null)
			fragmentManager.beginTransaction().
					detach(fragmentToRemove).commit();

		// Replace it or create new if not exist?
		String tag = "0";
		if (getSupportFragmentManager().findFragmentByTag(tag) == null){
			// Create
			Fragment content = FactViewPagerFragment.newInstance(
					mTitle, mPosition, mIntentResId);
			getSupportFragmentManager().beginTransaction().
					add(R.id.content, content, tag).commit();
		} else { // Replace
			Fragment content = FactViewPagerFragment.newInstance(
					mTitle, mPosition, mIntentResId);
			getSupportFragmentManager().beginTransaction().
					replace(R.id.content, content, tag).commit();
		}
		mTag = tag;
	}
	
	public void navForward(View view){
		// The last index (size - 1) bounds the move. The title is read at the returned position,
		// so the rebuilt fragment gets a title and position that match.
		int position = Utils.getForwardPosition(mPosition, mItems.size()-1);
		mTitle = mItems.get(position).getTitle();
		mPosition = position;
		updateContent();
	}
	
	public void navBack(View view){
		int position = Utils.getBackPosition(mPosition, mItems.size()-1);
		mTitle = mItems.get(position).getTitle();
		mPosition = position;
		updateContent();
	}

	
	/**
	 * JavaScript must be on before evaluateJavascript can call the page's invertText() function;
	 * the flag is set so later page loads keep the inverted look.
	 */
	public void invertText(WebView webView){
		if (webView == null) return;

		webView.getSettings().setJavaScriptEnabled(true);
		webView.evaluateJavascript("invertText();", null);
		mInverted = true;
		Log.d("FactActivity", "invertText: url=" + webView.getUrl());
	}
	
	/**
	 * Every view gets the same command, chosen from the state before the loop, and the flag flips
	 * once afterwards; with an empty map only the flag flips.
	 */
	public void toggleText(){
		// Loop over all WebViews and set their colors
		for (int index = 0; index < FactActivity.mWebViews.size(); index++){
			WebView webView = FactActivity.mWebViews.get(index);

			if (mInverted){
				// Revert
				webView.evaluateJavascript("revertText();", null);
			} else {
				// Invert
				webView.evaluateJavascript("invertText();", null);
			}
		}
		mInverted = !mInverted;
		Log.d("FactActivity", "toggleText: mInverted now=" + mInverted);
	}
	
	/**
	 * Each view's own zoom goes up by 10, for example 110 to 120, and mTextZoom keeps the value of
	 * the last view. With no WebViews in the map, textZoom stays 0 and that 0 is stored.
	 */
	public void increaseText(){
		int textZoom = 0;
		for (int index = 0; index < FactActivity.mWebViews.size(); index++){
			WebView webView = FactActivity.mWebViews.get(index);
			textZoom = webView.getSettings().getTextZoom();
			textZoom = textZoom + 10;
			webView.getSettings().setTextZoom(textZoom);
		}
		mTextZoom = textZoom;
		Log.d("FactActivity", "increaseText: mTextZoom now=" + mTextZoom);
	}
	
	/**
	 * Mirror of increaseText: 110 becomes 100, and the last view's value is stored.
	 */
	public void decreaseText(){
		int textZoom = 0;
		for (int index = 0; index < FactActivity.mWebViews.size(); index++) {
			WebView webView = FactActivity.mWebViews.get(index);
			textZoom = webView.getSettings().getTextZoom();
			textZoom = textZoom - 10;
			webView.getSettings().setTextZoom(textZoom);
		}
		mTextZoom = textZoom;
		Log.d("FactActivity", "decreaseText: mTextZoom now=" + mTextZoom);
	}
	
	/**
	 * Routes link clicks inside fact pages and restyles each page after it loads.
	 */
	public WebViewClient webViewClient = new WebViewClient(){
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			Log.d("FactActivity", "shouldOverrideUrlLoading: url=" + url);
			
			// Returning true stops the WebView from trying to load the goto: URL itself.
			if (url.startsWith("goto:")){
				String indexStr = url.substring(5);
				int index = Integer.parseInt(indexStr);
				return true;
			} else if (url.startsWith("http")){
				// Links starting with "http" (including https) open outside the app through
				// ACTION_VIEW.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			} else if (url.contains("/popup_") || url.contains("/guide_")){
				LayoutInflater layoutInflater = (LayoutInflater)
						getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				View popupView = layoutInflater.inflate(R.layout.activity_popup,
						null);
				PopupWindow popupWindow = null;
				if (url.contains("/popup_"))
					popupWindow = new PopupWindow(
						popupView,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT
					);
				if (url.contains("/guide_"))
					popupWindow = new PopupWindow(
						popupView,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT
					);
				
				final PopupWindow finalPopupWindow = popupWindow;
				Button closeButton = (Button) popupView.findViewById(R.id.closeButton);
				WebView webView = (WebView) popupView.findViewById(R.id.popupWebview);
				webView.getSettings().setJavaScriptEnabled(true);
				// The popup's WebView applies the same inversion, zoom and hideReferences after it
				// loads, and sends every link it contains out through ACTION_VIEW.
				webView.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageFinished(WebView view, String url){
						WebSettings webSettings= view.getSettings();
						webSettings.setJavaScriptEnabled(true);
						if (mInverted)
							view.evaluateJavascript("invertText();", null);
						if (mTextZoom != view.getSettings().getTextZoom())
							view.getSettings().setTextZoom(mTextZoom);
						view.evaluateJavascript("hideReferences();", null);
					}
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url){

						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						return true;
					}
				});
				webView.loadUrl(url);
				
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finalPopupWindow.dismiss();
					}
				});

				// The popup is centred over the root view of whichever view has focus.
				popupWindow.showAtLocation(getCurrentFocus().getRootView(), 
						Gravity.CENTER, 0, 0);
				return true;
			} else 
				return false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url){
			// JavaScript is enabled before the scripts below run on the page.
			WebSettings webSettings= view.getSettings();
			webSettings.setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			
			Log.d("FactActivity", "onPageFinished: url=" + url);
			Log.d("FactActivity", "onPageFinished: mInverted=" + mInverted);
			Log.d("FactActivity", "onPageFinished: mTextZoom=" + mTextZoom);

			// Blank pages have none of the page functions, so no scripts are run on them.
			if (url.equals("about:blank")) return;
			
			view.evaluateJavascript("hideReferences();", null);
			if (mInverted)
				invertText(view);
			// setTextZoom runs only when the zoom differs, which skips a needless relayout.
			if (mTextZoom != view.getSettings().getTextZoom())
				view.getSettings().setTextZoom(mTextZoom);
		}

		// Load errors only raise a short toast; the WebView keeps whatever it shows.
		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			Toast.makeText(FactActivity.this, 
					"Oh no! " + description, Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	public void onBackPressed(){
		Log.d("FactActivity", "onBackPressed");
	}
	
	@Override
	protected void onDestroy() {
		Log.d("FactActivity", "onDestroy()");
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("prefInverted", mInverted);
		edit.putInt("prefFontSize", mTextZoom);
		edit.apply();
		super.onDestroy();
	}
	
	/**
	 * Unlike onPageFinished, this sets both states explicitly, running revertText when the text is
	 * not inverted, so the view matches mInverted whatever it showed before.
	 */
	public void formatView(WebView webView){
		Log.d("FactActivity", "formatView: url=" + webView.getUrl());
		webView.getSettings().setJavaScriptEnabled(true);
		// Inverted
		if (mInverted)
			webView.evaluateJavascript("invertText();", null);
		else
			webView.evaluateJavascript("revertText();", null);
		// Font size
		if (mTextZoom != webView.getSettings().getTextZoom())
			webView.getSettings().setTextZoom(mTextZoom);
		// Hide references
		webView.evaluateJavascript("hideReferences();", null);
	}

}
