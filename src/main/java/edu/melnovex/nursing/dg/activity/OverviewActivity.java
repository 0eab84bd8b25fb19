package edu.melnovex.nursing.dg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import edu.melnovex.nursing.dg.R;

/**
 *This class is used as the Overview Screen for the user to either view the overview of the tool
 * or skip overview and go to the main page
 */

public class OverviewActivity extends AppCompatActivity {


    private SharedPreferences mSP;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // This check runs before the layout is set. When it starts MainActivity it finishes this
        // screen, and the rest of onCreate is skipped.
        checkUserPreferences();
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_overview);
        WebView wv = (WebView) findViewById(R.id.overviewWebView);          // Load overview html into the webview
        wv.loadUrl("file:///android_asset/" + getString(R.string.prefix) + "/overview.html");
        addListenerOnCheckSkipOvw();    // Skip Overview page checkbox
        addListenerOnCheckRptUse();     // Report usage checkbox
        addListenerOnClickStart();      // Start button, click listener
    }

    /**
     * Method to create event listener for start button when clicked
     */
    private void addListenerOnClickStart() {

        Button startOvwButton = (Button)findViewById(R.id.start_button);
        startOvwButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent startOvwIntent = new Intent(OverviewActivity.this, MainActivity.class);
                startActivity(startOvwIntent);
            }

        });
    }

    /**
     * Method to create click listener for checkox for report usage data
     */

    private void addListenerOnCheckRptUse() {

        CheckBox reportUsage = (CheckBox) findViewById(R.id.report_usage);
        // The report usage box is hidden but still takes up its space in the layout and keeps its
        // listener.
        reportUsage.setVisibility(CheckBox.INVISIBLE);
        reportUsage.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // apply() writes the flag asynchronously. Nothing in this screen reads
                // "reportUsage" back.
                SharedPreferences.Editor spe = mSP.edit();
                if (cb.isChecked()) {
                    spe.putBoolean("reportUsage",true);
                } else {
                    spe.putBoolean("reportUsage", false);
                }
                spe.apply();
            }
        });
    }

    /**
     * Method to create click listener for checkox to skip overview
     */

    private void addListenerOnCheckSkipOvw() {

        CheckBox skipOverview = (CheckBox) findViewById(R.id.skip_overview);
        skipOverview.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // The stored flag is read by checkUserPreferences on the next launch of this
                // screen.
                SharedPreferences.Editor spe = mSP.edit();
                if (cb.isChecked()) {
                    spe.putBoolean("skipOverview",true);
                } else {
                    spe.putBoolean("skipOverview",false);
                }
                spe.apply();
            }
        });
    }

    /**
     * Method that checks if user's skip overview preference is set to true, to bypass the if overview page is set to skip
     */
    public void checkUserPreferences() {

        // The default is false when the key is absent, so the overview is shown on first run.
        if (mSP.getBoolean("skipOverview", false)) {                     // If skip overview is already set, go straight to main menu
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }

}
