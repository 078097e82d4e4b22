/*
 * Builds an about screen with a toolbar, a version label and a changelog WebView whose visibility
 * each call to onClick_version flips. onCreate calls that handler once itself, so whether the
 * changelog starts shown depends on the WebView's starting visibility in the layout: if it starts
 * GONE, the screen opens with the changelog loaded. The other click handlers each open one URL
 * string resource through an ACTION_VIEW intent. Analytics is split over two callbacks: onCreate
 * sets the screen name and onStart sends the screen-view hit.
 */
package com.syvivik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import helpers.CommonFunctions;

public class About extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        this.getWindow().setBackgroundDrawable(null);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        Log.d("TEAMGRAM","About onCreate fired");

        Tracker tracker = MyApplication.getGaTracker();
        tracker.setScreenName("About");

        CommonFunctions.setupActionBar(getSupportActionBar(), this.getString(R.string.title_about),
            true, true, true);

        //Set Version label in header
        TextView testfield = (TextView) findViewById(R.id.tv_version);
        // If getVersion returns 3.81.0, the header reads V3.81.0.
        testfield.setText("V" + CommonFunctions.getVersion(this));

        //And set text of changelog
        View v = new View(getBaseContext());
        // A throwaway View is built only to fill the handler's parameter; onClick_version never
        // reads it.
        onClick_version(v);
    }//End onCreate

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM","About onStart fired");
        // Get tracker.
        Tracker t = MyApplication.getGaTracker();
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }//End onStart

    /**
     * Public with a single View parameter, the form android:onClick binding expects; the same
     * holds for the two handlers below.
     */
    public void onClick_teamgramlink(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(this.getString(R.string.siteurl)));
        startActivity(i);
    }

    public void onClick_tos(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(this.getString(R.string.tosurl)));
        startActivity(i);
    }

    public void onClick_privacy(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(this.getString(R.string.privacyurl)));
        startActivity(i);
    }

    public void onClick_version(View v) {
        Log.d("TEAMGRAM","About onClick_version fired");
        WebView v1 = (WebView) findViewById(R.id.webView1);
        // Only GONE counts as hidden; any other visibility, including INVISIBLE, takes the else
        // branch and becomes GONE.
        if (v1.getVisibility() == View.GONE) {
            v1.setVisibility(View.VISIBLE);
            String mimeType = "text/html";
            String encoding = "UTF-8";
            // The changelog is reread from the raw resource and reloaded on every show, not
            // cached.
            String changelog = CommonFunctions.readTextFromResource(this,R.raw.changelist);
            //convert # sign to encoded characters so displays properly in html - e.g. issue numbers
            changelog = changelog.replace("#","%23");
            changelog = changelog.replace("%","%25");
            changelog = changelog.replace("\\","%27");
            // Relative references inside the changelog HTML resolve against the app's drawable
            // resources through this base URL.
            String asset = "file:///android_res/drawable/";
            v1.loadDataWithBaseURL(asset, changelog, mimeType, encoding, null);
        } else {
            v1.setVisibility(View.GONE);
        }
    }

}
