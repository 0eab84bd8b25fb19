/*
 * Presents a book-style reader in a WebView by flattening nested typed-array resources into one
 * numbered list of pages held in pageData: a contents page, then for each section its section
 * page, its chapter pages and each chapter's topic pages. gotoPage is where the page changes. It
 * sets mCurrentPageNumber, then either builds HTML for contents, section and chapter pages or
 * loads a bundled asset for topic pages. The prev and next buttons, the title popup menu and
 * "goto:N" links in the generated HTML all call gotoPage with an index into pageData, so the page
 * numbers shown to the user are these indices. Text zoom and inversion live in mTextZoom and
 * mInverted; they are reapplied after each load, kept across recreation in the instance state and
 * kept across launches in default shared preferences. createModel must run before any page is
 * generated, because every generator reads pageData or mChapterPages.
 */
package edu.melnovex.nursing.dg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import edu.melnovex.nursing.dg.R;
import edu.melnovex.nursing.dg.adapter.RowItem;
import edu.melnovex.nursing.dg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookActivity extends NavigationDrawerActivity {

    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; they are separate from
     * the preference keys "prefInverted" and "prefFontSize" used in onCreate and onDestroy.
     */
    private static final String TEXT_ZOOM = "TEXT_ZOOM";
    private static final String CURRENT_PAGE = "CURRENT_PAGE";
    private static final String INVERTED = "INVERTED";

    private WebView webview;

    /**
     * Index into pageData of the page on screen, which is also the page number shown to the user
     * and written into "goto:" links; 0 is the table of contents.
     */
    private int mCurrentPageNumber;
    /**
     * WebView text zoom in percent, starting from the saved preference or 110 and moved in steps
     * of 10 by the menu.
     */
    private int mTextZoom;
    /**
     * Whether the inverted style is active; onPageFinished repeats the inversion script on each
     * newly loaded page while this is true.
     */
    private boolean mInverted;

    private TextView mTitleTv;

    /**
     * Rows of {page code, title, resource id as a decimal string or empty}, built by createModel.
     * The field is static, so it is shared by every instance and replaced whenever an instance
     * runs createModel.
     */
    private static String[][] pageData;

    private GestureDetectorCompat mDetector;

    private ImageButton mPrevBtn;
    private ImageButton mNextBtn;

    /**
     * Maps each chapter page code such as "route:2:poi:3" to its index in pageData; createModel
     * fills it and generateSection reads it to number chapter links.
     */
    private HashMap<String, Integer> mChapterPages = new HashMap<String, Integer>();

    /**
     * Gesture listener that only logs; returning true from onDown lets the detector go on to
     * report flings, but a fling does not change the page.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";

        @Override
        public boolean onDown(MotionEvent event) {
            Log.d(DEBUG_TAG, "onDown: " + event.toString());
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            Log.d(DEBUG_TAG, "onFling: " + event1.toString() + event2.toString());
            return true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Save the current page, inversion and text zoom
        outState.putInt(CURRENT_PAGE, mCurrentPageNumber);
        outState.putBoolean(INVERTED, mInverted);
        // Reads the zoom from the WebView rather than from mTextZoom; the two match because
        // gotoPage, onPageFinished and the zoom menu update both.
        outState.putInt(TEXT_ZOOM, webview.getSettings().getTextZoom());

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so createModel has already filled pageData and the WebView
        // exists when gotoPage is called below; gotoPage and onPageFinished then apply the
        // restored zoom and inversion.
        super.onRestoreInstanceState(savedInstanceState);

        mInverted = savedInstanceState.getBoolean(INVERTED);
        mTextZoom = savedInstanceState.getInt(TEXT_ZOOM);

        int pageNumber = savedInstanceState.getInt(CURRENT_PAGE);
        gotoPage(pageNumber);
    }


    /**
     * Guide arrays hold {title, image, chapter list}, chapter arrays hold {title, image, topic
     * list}, and topic lists repeat {title, path, third entry} in groups of three. Example: one
     * guide with two chapters of one topic each gives page 0 TOC, 1 route:1, 2 route:1:poi:1, 3 a
     * file page, 4 route:1:poi:2 and 5 a file page.
     */
    private void createModel() {
        // Each page is {page code, title, resource id}. The page code is "synth:TOC",
        // "route:<section>", "route:<section>:poi:<chapter>" or "file:<path>".

        TypedArray guides = getResources().obtainTypedArray(R.array.guides);

        // Three parallel lists with one entry per page, later copied column by column into
        // pageData.
        List<String> pagecodes = new ArrayList<String>();
        List<String> extras = new ArrayList<String>();
        List<String> extraparms = new ArrayList<String>();

        pagecodes.add("synth:TOC"); // this is the index page.
        extras.add(getString(R.string.table_of_contents));
        extraparms.add("");

        // Section numbers in page codes are 1-based, so the guide at index 0 becomes "route:1".
        for (int index = 0; index < guides.length(); index++) {
            int guide = guides.getResourceId(index, -1);
            TypedArray guideArray = getResources().obtainTypedArray(guide);

            String title = getString(guideArray.getResourceId(0, -1));
            pagecodes.add("route:" + (index + 1));
            extras.add(title);
            // For a section page, the third column holds the guide's typed-array id, which
            // generateSection parses back with Integer.parseInt.
            extraparms.add("" + guide);
            // Get POIs for this guide

            int poiid = guideArray.getResourceId(2, -1);

            TypedArray pois = getResources().obtainTypedArray(poiid);
            for(int poiIndex = 0; poiIndex < pois.length(); poiIndex++) {
                TypedArray poi = getResources().obtainTypedArray(pois.getResourceId(poiIndex, -1));
                String poititle = getString(poi.getResourceId(0, -1));
                pagecodes.add("route:" + (index + 1) + ":poi:" +
                        (poiIndex + 1)
                );
                // pagecodes.size() - 1 is the index just added, so it is this chapter's page
                // number.
                mChapterPages.put("route:" + (index + 1) + ":poi:" + (poiIndex + 1), pagecodes.size() - 1);
                extras.add(poititle);
                // For a chapter page, the third column holds the chapter's own typed-array id,
                // which generateChapter reads back.
                extraparms.add("" + pois.getResourceId(poiIndex, -1));

                TypedArray topics = getResources().obtainTypedArray(poi.getResourceId(2, -1));
                // Steps by three because each topic takes three entries; only the title at offset
                // 0 and the path at offset 1 are read, and the path follows "file:" in the page
                // code.
                for(int topicIndex = 0; topicIndex < topics.length(); topicIndex += 3) {
                    String path = getString(topics.getResourceId(topicIndex + 1, -1));
                    pagecodes.add("file:" + path);
                    extras.add(getString(topics.getResourceId(topicIndex, -1)));
                    extraparms.add("");
                }
                // Each obtained TypedArray is recycled once its values are read, inner arrays
                // before outer ones.
                topics.recycle();
                poi.recycle();
            }
            pois.recycle();
            guideArray.recycle();
        }

        guides.recycle();

        // Copies the lists into a new array, so running createModel again replaces pageData rather
        // than extending it.
        pageData = new String[pagecodes.size()][3];
        for (int i = 0; i < pagecodes.size(); i++) {
            pageData[i][0] = pagecodes.get(i);
            pageData[i][1] = extras.get(i);
            pageData[i][2] = extraparms.get(i);
        }
    }

    /**
     * Shared XHTML header for generated pages; the relative links main.css and dg.js resolve
     * against the base URL given to loadDataWithBaseURL, which is the language folder under
     * android_asset.
     */
    private StringBuilder getHead() {
        StringBuilder s = new StringBuilder();

        s.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
        s.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
        s.append("<head>");
        s.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
        s.append("<title>TBD</title>");
        s.append("<link rel=\"stylesheet\" type=\"text/css\" id=\"stylesheet\" href=\"main.css\">");
        s.append("<script src=\"dg.js\"></script>");
        s.append("</head>");

        return s;
    }

    /**
     * section and poi are the section number and the chapter number within it, both 1-based as
     * in the page codes.
     */
    private String generateChapter(String[] fields, int section, int poi) {

        // write the html to load a chapter page
        StringBuilder s = getHead();

        s.append("<body>");
        s.append("\n");

        s.append("<h1>");
        s.append(getString(R.string.chapter));
        s.append(" ");
        s.append(section);
        s.append(".");
        s.append(poi);
        s.append(" - ");
        s.append(fields[1]);
        s.append("</h1>");
        s.append("\n");

        // fields[2] was stored by createModel as the chapter's typed-array id, laid out as {title,
        // image, topic list}.
        TypedArray chapterArray = getResources().obtainTypedArray(Integer.parseInt(fields[2]));

        // getIdentifier returns 0 when no raw resource of that name exists, which selects the
        // image fallback below. Example: section 2, chapter 3 looks for guide_2_poi_3_html.
        int identifier = getResources().getIdentifier("guide_" + section + "_poi_" + poi + "_html",
                "raw", getPackageName());

        if (identifier != 0) {

            // Reads the chapter text through Utils.getRawString from a path under the language
            // prefix and keeps only the part between <body> and </body>; adding 6 skips the six
            // characters of "<body>".
            String bodyString = Utils.getRawString(this, getString(R.string.prefix) + "/guide_" + section + "_poi_" + poi + "_html.html");
            int startIndex = bodyString.indexOf("<body>") + 6;
            int endIndex = bodyString.indexOf("</body>");
            String bodyTrim = bodyString.substring(startIndex, endIndex);
            // Splitting on newlines and appending the pieces back to back removes the line breaks
            // from the body.
            String[] split = bodyTrim.split("\n");
            for (String line : split) {
                s.append(line);
            }
        } else {

            // Without a body file, the chapter shows its image: the resource entry name of item 1
            // plus ".jpg", resolved against the page's base URL.
            String filename = getResources().getResourceEntryName(chapterArray.getResourceId(1, -1));

            s.append("<p><img src='");
            s.append(filename);
            s.append(".jpg'/></p>");
            s.append("\n");
        }

        s.append("<p>");
        s.append(getString(R.string.topics_in_this_chapter));
        s.append("</p>");
        s.append("<ul>");

        TypedArray topics = getResources().obtainTypedArray(chapterArray.getResourceId(2, -1));
        // Topic pages follow their chapter directly in pageData, and gotoPage has already set
        // mCurrentPageNumber to this chapter, so the topic at offset index is page
        // mCurrentPageNumber + index/3 + 1. Example: a chapter on page 5 with topics at offsets 0,
        // 3 and 6 links to pages 6, 7 and 8.
        for (int index = 0; index < topics.length(); index += 3) {
            String title = getString(topics.getResourceId(index, -1));

            s.append("<li><a href='goto:");
            s.append(mCurrentPageNumber + (index/3) + 1);
            s.append("'>");
            s.append(title);
            s.append(", pg. ");
            s.append(mCurrentPageNumber + (index/3) + 1);
            s.append("</a></li>");
            s.append("\n");
        }

        s.append("</ul></body></html>");

        topics.recycle();
        chapterArray.recycle();

        Log.d("BookActivity", s.toString());

        return s.toString();
    }

    /**
     * section here is the 1-based section number taken from the page code.
     */
    private String generateSection(String[] fields, int section) {

        // write the html to load a section page
        StringBuilder s = getHead();

        s.append("<body>");
        s.append("\n");

        s.append("<h1>");
        s.append(getString(R.string.section));
        s.append(" ");
        s.append(section);
        s.append(" - ");
        s.append(fields[1]);
        s.append("</h1>");
        s.append("\n");

        // fields[2] holds the guide's typed-array id; item 1 is its image, shown by resource entry
        // name plus ".jpg", and item 2 is its chapter list.
        TypedArray guide = getResources().obtainTypedArray(Integer.parseInt(fields[2]));
        String filename = getResources().getResourceEntryName(guide.getResourceId(1, -1));

        s.append("<p><img src='");
        s.append(filename);
        s.append(".jpg'/></p>");
        s.append("\n");

        s.append("<p>");
        s.append(getString(R.string.chapters_in_this_section));
        s.append("</p>");
        s.append("<ul>");

        TypedArray pois = getResources().obtainTypedArray(guide.getResourceId(2, -1));
        for (int index = 0; index < pois.length(); index++) {
            TypedArray poi = getResources().obtainTypedArray(pois.getResourceId(index, -1));
            String title = getString(poi.getResourceId(0, -1));

            // Chapter page numbers come from mChapterPages rather than from arithmetic, because
            // topic pages sit between chapters. Example: if chapter 1.1 on page 2 has topics on
            // pages 3 and 4, chapter 1.2 is page 5.
            int pageNumber = mChapterPages.get("route:" + section + ":poi:" + (index+1));

            s.append("<li><a href='goto:");
            s.append(pageNumber);
            s.append("'>");
            s.append(title);
            s.append(", pg. ");
            s.append(pageNumber);
            s.append("</a></li>");
            s.append("\n");

            poi.recycle();
        }

        s.append("</ul></body></html>");

        pois.recycle();
        guide.recycle();

        return s.toString();
    }

    /**
     * Builds the contents page by walking pageData in order; i follows the row index, so each goto
     * link points at the row it is written for.
     */
    private String generateToc() {
        StringBuilder sb = getHead();

        sb.append("<body>");
        sb.append("\n");

        int i = 0;

        sb.append("<h1>");
        sb.append(getString(R.string.dementia_guide_table_of_contents));
        sb.append("</h1>");
        sb.append("\n");

        for (String[] fields : pageData) {

            String pagecode = fields[0];
            String extra = fields[1];

            // The contents row is skipped but still counted, so later rows keep their true
            // indices.
            if (pagecode.equals("synth:TOC")) {
                i++;
                continue;
            }

            if (pagecode.startsWith("route:")) {
                // "route:2" splits into two parts and is a section; "route:2:poi:3" splits into
                // four, with the chapter number at index 3.
                String[] parts = pagecode.split(":");
                try {
                    int section = Integer.parseInt(parts[1]);

                    if (parts.length > 2) {
                        int poi = Integer.parseInt(parts[3]);

                        sb.append("<h3 class='toc'><a href='goto:");
                        sb.append(i);
                        sb.append("'>");
                        sb.append(getString(R.string.chapter));
                        sb.append(" ");
                        sb.append(section);
                        sb.append(".");
                        sb.append(poi);
                        sb.append(": ");
                        sb.append(extra);
                        sb.append("</a></h3>");

                        sb.append("\n");
                    } else {
                        // this is a section.
                        sb.append("<h2 class='toc'><a href='goto:");
                        sb.append(i);
                        sb.append("'>");
                        sb.append(getString(R.string.section));
                        sb.append(" ");
                        sb.append(section);
                        sb.append(": ");
                        sb.append(extra);
                        sb.append("</a> ");
                        sb.append("  ");
                        sb.append("</h2>");
                        sb.append("\n");
                    }
                } catch (Exception e) {
                    // A code whose numbers do not parse is logged and left out of the contents,
                    // and i still advances at the end of the loop.
                    e.printStackTrace();
                    Log.e("BookActivity", e.getMessage());
                }
            }

            if (pagecode.startsWith("file:")) {

                // Topic rows are listed by title, followed by a link to their page number.
                sb.append("<p class='toc'>" + extra +
                        ", <a href='goto:" +  i + "'>" + "pg. " + i + "</a></p>");

                sb.append("\n");
            }

            i++;
        }

        sb.append("</body></html>");

        Log.d("BookActivity", sb.toString());

        return sb.toString();
    }

    /**
     * mCurrentPageNumber is set before any HTML is generated because generateChapter numbers its
     * topic links from it. There is no range check here; the prev and next buttons check bounds
     * before calling.
     */
    private void gotoPage(int pageNumber) {

        mCurrentPageNumber = pageNumber;

        String[] fields = pageData[pageNumber];
        String pagecode = fields[0];
        String extra = fields[1];


        Log.d("BookActivity", "pagecode=" + pagecode);
        Log.d("BookActivity", "extra=" + extra);

        String html = null;

        // The contents page and "route:" pages produce an HTML string that is loaded further down
        // with loadDataWithBaseURL, while "file:" pages load an asset URL directly.
        if (pagecode.equals("synth:TOC")) {
            html = generateToc();
        }

        if (pagecode.startsWith("route:")) {
            String[] parts = pagecode.split(":");
            try {
                int section = Integer.parseInt(parts[1]);
                // Same split as in generateToc: two parts mean a section and four mean a chapter.
                if (parts.length > 2) {
                    int poi = Integer.parseInt(parts[3]);

                    html = generateChapter(fields, section, poi);
                } else {
                    // this is a section.
                    html = generateSection(fields, section);
                }
            } catch (Exception e) {
                // If the numbers do not parse, the error is logged and no generator runs.
                e.printStackTrace();
                Log.e("BookActivity", e.getMessage());
            }
        }

        if (pagecode.startsWith("file:")) {

            // build the asset url from the stored path
            String path;

            if (getString(R.string.prefix).equals("en")) {
                path = "file:///android_asset/" + getString(R.string.prefix) + "/" + pagecode.substring(13, pagecode.length() - 5) + ".html";
            } else {
                path = "file:///android_asset/" + getString(R.string.prefix) + "/" + pagecode.substring(16, pagecode.length() - 5) + ".html";
            }

            webview.loadUrl(path);
        }

        if (pagecode.startsWith("route:") || pagecode.startsWith("synth:")) {

            // Generated HTML uses the language folder as its base URL, so main.css, dg.js, images
            // and relative links resolve to bundled assets.
            webview.loadDataWithBaseURL("file:///android_asset/" + getString(R.string.prefix) + "/", html,  "text/html","UTF-8", null);
        }

        // The contents page at index 0 shows its title without a page number.
        if (pageNumber > 0) {
            mTitleTv.setText(extra + ", pg. " + pageNumber);
        } else {
            mTitleTv.setText(extra);
        }
        // Reapplies the saved zoom on every page change; onPageFinished checks it again once
        // loading ends.
        webview.getSettings().setTextZoom(mTextZoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Touches on the activity go to the gesture detector, which only logs them.
        this.mDetector.onTouchEvent(event);
        // Be sure to call the superclass implementation
        return super.onTouchEvent(event);
    }

    /**
     * Persists inversion and zoom to default shared preferences, which onCreate reads on the next
     * launch; apply() writes asynchronously.
     */
    @Override
    protected void onDestroy() {
        Log.d("BookActivity","onDestroy()");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("prefInverted", mInverted);
        editor.putInt("prefFontSize", mTextZoom);
        editor.apply();

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        mInverted = preferences.getBoolean("prefInverted", false);
        // Defaults on first launch are normal colours and 110 percent zoom.
        mTextZoom = preferences.getInt("prefFontSize", 110);
        Log.d("BookActivity", "mInverted=" + mInverted);
        Log.d("BookActivity", "mTextZoom=" + mTextZoom);


        // set up the gesture detector
        mDetector = new GestureDetectorCompat(this,new MyGestureListener());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPrevBtn = (ImageButton) findViewById(R.id.backBttn);
        mNextBtn = (ImageButton) findViewById(R.id.forwardBttn);

        mTitleTv = (TextView)findViewById(R.id.submenu_title);
        mTitleTv.setText(R.string.table_of_contents);
        mTitleTv.setClickable(true);
        // The title opens the page popup menu; mPopup is assigned later in onCreate, before any
        // click can arrive.
        mTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.show();
            }
        });

        mPrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bounds are checked here, so these buttons never pass -1 or pageData.length to
                // gotoPage; gotoPage then sets mCurrentPageNumber again to the same value.
                if (mCurrentPageNumber > 0) {
                    gotoPage(--mCurrentPageNumber);
                } else {
                        Toast.makeText(BookActivity.this, "You are on the first page.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentPageNumber < pageData.length - 1) {
                    gotoPage(++mCurrentPageNumber);
                } else {
                    Toast.makeText(BookActivity.this, "You are on the last page.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // createModel must run before the menu and the contents page below, because both read
        // pageData.
        createModel();

        PopupMenu popupMenu = new PopupMenu(this, mTitleTv);
        Menu menu = popupMenu.getMenu();

        MenuInflater popupInflater = popupMenu.getMenuInflater();
        popupInflater.inflate(R.menu.toc_menu, menu);
        // Each item id equals its page index, so MyPopupMenuItemClickListener can pass getItemId
        // straight to gotoPage; id 0 is the contents page.
        menu.add(0,0, 0, R.string.table_of_contents);

        // section counts the section rows seen so far, and chapter holds the next chapter number
        // within the current section, reset to 1 at each section. Example: rows route:1,
        // route:1:poi:1 and route:1:poi:2 give "Section 1", "Chapter 1.1" and "Chapter 1.2".
        int section = 0;
        int chapter = 1;

        for (int j = 1; j < pageData.length; j++) {

            Log.d("BookActivity", "pageData[j][0]=" + pageData[j][0]);

            String contentdescription = "";
            if (pageData[j][0].startsWith("route:")) {
                if (pageData[j][0].contains(":poi:")) {
                    contentdescription = "Chapter " + (section) + "." + chapter + ": " + pageData[j][1] + ", pg. " + j;
                    ++chapter;
                } else {
                    ++section;
                    contentdescription = "Section  " + (section) + ": " + pageData[j][1] + ", pg. " + j;
                    chapter = 1;
                }
            } else {
                contentdescription = pageData[j][1] + ", pg. " + j;
            }

            menu.add(0, j, 0, contentdescription);
        }

        popupMenu.setOnMenuItemClickListener(new MyPopupMenuItemClickListener());

        mPopup = popupMenu;

        // The contents HTML can be built before the WebView is looked up because generateToc reads
        // only pageData.
        String html = generateToc();

        webview = (WebView) findViewById(R.id.webView);
        // JavaScript is enabled because the page scripts are driven through evaluateJavascript for
        // hiding references, inversion and style toggling.
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d("BookActivity", "shouldOverrideUrlLoading: url=" + url);

                // In-page "goto:N" links are intercepted and turned into page changes; N is the
                // pageData index written by the generators.
                if (url.startsWith("goto:")) {

                    int pageNumber = Integer.parseInt(url.substring(5));
                    gotoPage(pageNumber);

                    return true;

                } else if (url.startsWith("http")) {
                    // Web links open in an external viewer through ACTION_VIEW rather than inside
                    // the book.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);

                    return true;
                } else if (url.contains("/popup_") || url.contains("/guide_")) {
                    // Links whose path contains "/popup_" or "/guide_" open over the book in a
                    // PopupWindow holding its own WebView; popup pages wrap their content, while
                    // guide pages take the full width.
                    LayoutInflater layoutInflater
                            = (LayoutInflater) getBaseContext()
                            .getSystemService(LAYOUT_INFLATER_SERVICE);
                    View popupView = layoutInflater.inflate(R.layout.activity_popup, null);
                    PopupWindow popupWindow = null;
                    if (url.contains("/popup_")) {
                        popupWindow = new PopupWindow(
                                popupView,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                    if (url.contains("/guide_")) {
                        popupWindow = new PopupWindow(
                                popupView,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                    Button btnDismiss = (Button) popupView.findViewById(R.id.closeButton);
                    WebView popupWebView = (WebView) popupView.findViewById(R.id.popupWebview);
                    popupWebView.getSettings().setJavaScriptEnabled(true);
                    // Inside the popup, every link goes to an external viewer, and each loaded
                    // page gets the current inversion, zoom and hideReferences call.
                    popupWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(newIntent);
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {

                            if (mInverted) {
                                view.evaluateJavascript("invertText();", null);
                            }

                            if (mTextZoom != view.getSettings().getTextZoom()) {
                                view.getSettings().setTextZoom(mTextZoom);
                            }

                            view.evaluateJavascript("hideReferences();", null);
                        }
                    });

                    popupWebView.loadUrl(url);

                    // The popup is copied into a final local so that the dismiss button's listener
                    // can refer to it.
                    final PopupWindow finalPopupWindow = popupWindow;
                    btnDismiss.setOnClickListener(new Button.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finalPopupWindow.dismiss();
                        }
                    });

                    // Centres the popup on the root view of the view that currently has focus.
                    popupWindow.showAtLocation(getCurrentFocus().getRootView(), Gravity.CENTER, 0, 0);
                    return true;
                } else {

                    // Let the WebView load the page
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                // When the WebView ends up on "about:blank", reload the current page.
                if (url.equals("about:blank")) {
                    // An "about:blank" load leads back to the current page, which gotoPage
                    // regenerates.
                    gotoPage(mCurrentPageNumber);
                } else {

                    // Each finished load hides references and, when mInverted is set, calls
                    // invertText, which runs the script and keeps mInverted true.
                    webview.evaluateJavascript("hideReferences();", null);
                    if (mInverted) {
                        invertText();
                    }

                    if (mTextZoom != view.getSettings().getTextZoom()) {
                        view.getSettings().setTextZoom(mTextZoom);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors appear only as a short toast with the WebView's description.
                Toast.makeText(BookActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }

        });

        // The first page shown is the contents page, matching mCurrentPageNumber, which is still 0
        // at this point.
        webview.loadDataWithBaseURL("file:///android_asset/" + getString(R.string.prefix) + "/", html,  "text/html","UTF-8", null);

    }

    /**
     * Packs an icon, a title and a resource id into a RowItem.
     */
    private RowItem buildRow(int icon, String title, int id) {
        RowItem row = new RowItem();
        row.setImageId(icon);
        row.setTitle(title);
        row.setResId(id);
        return row;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fact_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (Up) item finishes the activity, and the other three items adjust text size or
        // colours.
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                finish();
                return true;

            case R.id.menu_decrease:
                decreaseText();
                return true;

            case R.id.menu_increase:
                increaseText();
                return true;

            case R.id.menu_invert:
                toggleText();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Flips the page style through the script and flips the flag with it, so onPageFinished
     * applies the same state to later pages.
     */
    public void toggleText() {
        webview.evaluateJavascript("toggleStyle();", null);
        mInverted = !mInverted;
    }

    public void invertText() {
        webview.evaluateJavascript("invertText();", null);
        mInverted = true;
    }

    /**
     * Raises the zoom by 10 from the WebView's current value, with no upper limit here; for
     * example, 110 becomes 120. mTextZoom is updated so later pages and the saved state use the
     * new value.
     */
    public void increaseText() {
        int textZoom = webview.getSettings().getTextZoom();
        webview.getSettings().setTextZoom(textZoom + 10);
        mTextZoom = textZoom + 10;
    }


    /**
     * Lowers the zoom by 10 from the WebView's current value, with no lower limit here; for
     * example, 110 becomes 100.
     */
    public void decreaseText() {
        int textZoom = webview.getSettings().getTextZoom();
        webview.getSettings().setTextZoom(textZoom - 10);
        mTextZoom = textZoom - 10;
    }

    /**
     * Back does nothing; among the actions handled here, only the Up button leaves the activity.
     */
    @Override
    public void onBackPressed()
    {
    }

    /**
     * Popup listing every page, built in onCreate with item ids equal to page indexes.
     */
    private PopupMenu mPopup = null;

    /**
     * Shows a toast with the item's title and id, then moves to that page.
     */
    private class MyPopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            int pageNumber = item.getItemId();

            Toast.makeText(BookActivity.this, item.getTitle() + ":" +  pageNumber, Toast.LENGTH_SHORT).show();

            gotoPage(pageNumber);
            return true;
        }
    }
}
