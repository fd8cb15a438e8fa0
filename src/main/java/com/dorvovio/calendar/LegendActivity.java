/*
 * Shows the bundled legend.html asset page in a WebView, with a button that closes the screen.
 */
package com.dorvovio.calendar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LegendActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Uses the ViewPump wrapper from Android 10 (API 29) up and the Calligraphy wrapper below
        // it, the same font setup as the other screens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        } else {
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        }
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legend);

        WebView wv = findViewById(R.id.webView1);
        wv.loadUrl("file:///android_asset/legend.html");

        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
