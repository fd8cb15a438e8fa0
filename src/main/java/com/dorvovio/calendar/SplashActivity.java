/*
 * Shows a title in a font loaded from the app assets, calls
 * SubscriptionManager.getInstance().start, and after half a second replaces itself with the
 * calendar screen.
 */
package com.dorvovio.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Timer;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        } else {
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Loaded from the assets folder and applied only to the title; other text keeps the fonts
        // supplied by the wrapped context.
        Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/OhrBold.otf");
        ((TextView)findViewById(R.id.textViewTitle)).setTypeface(customFont);

        // After 500 ms, opens the calendar and finishes, so going back does not return to the
        // splash screen; the timer then ends its thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's background thread, not on the main thread.
                startActivity(new Intent(getApplicationContext(), CalendarActivity.class));
                finish();
                timer.cancel();
            }
        }, 500);

        // Runs right away in onCreate, not after the delay, and receives this activity as its
        // context.
        SubscriptionManager.getInstance().start(this);
    }
}
