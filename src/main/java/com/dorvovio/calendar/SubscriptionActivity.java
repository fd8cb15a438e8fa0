/*
 * Shows the subscription offer screen, where the monthly and yearly buttons start purchases
 * through the shared SubscriptionManager and the other buttons close the screen or open web pages.
 * When the manager already holds product details, the plan buttons show the store prices. On
 * creation and on every resume the screen asks the manager to query purchases again. Each plan it
 * already sees as owned becomes a square checkmark, and the cancel button is shown.
 */
package com.dorvovio.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SubscriptionActivity extends Activity {

    /**
     * Kept as fields because restorePurchases restyles these buttons after onCreate has finished.
     */
    Button buttonMonthly;
    Button buttonYearly;
    /**
     * Made visible by restorePurchases once either plan is found owned. Nothing here hides it
     * again.
     */
    Button buttonCancel;

    /**
     * The base context is wrapped before any view inflates, so the font library can act on
     * inflated text. Android Q and newer use the ViewPump wrapper, and older releases use the
     * Calligraphy one.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        else
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        // Only the title gets the bold font from assets. Other text is left to the layout and the
        // context wrapper.
        Typeface ohrFont = Typeface.createFromAsset(this.getAssets(), "fonts/OhrBold.otf");
        TextView textView = findViewById(R.id.textViewTitle);
        textView.setTypeface(ohrFont);

        findViewById(R.id.buttonClose).setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        buttonMonthly = findViewById(R.id.buttonMonthySubscription);
        buttonMonthly.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // If the manager's cached purchases already include this plan, doPurchase shows a
                // toast instead of opening the store.
                SubscriptionManager.getInstance().doPurchase(SubscriptionActivity.this, SubscriptionManager.MONTHLY_SUBSCRIPTION);
            }
        });

        buttonYearly = findViewById(R.id.buttonYearlySubscription);
        buttonYearly.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                SubscriptionManager.getInstance().doPurchase(SubscriptionActivity.this, SubscriptionManager.YEARLY_SUBSCRIPTION);
            }
        });

        findViewById(R.id.buttonTerms).setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://publisher.example/en/terms-of-service"));
                startActivity(browserIntent);
            }
        });

        findViewById(R.id.buttonPrivacy).setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://publisher.example/en/privacy-policy"));
                startActivity(browserIntent);
            }
        });

        buttonCancel = findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // Cancellation is left to the store: this opens the store's subscription list for
                // this package.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=com.dorvovio.calendar"));
                startActivity(browserIntent);
            }
        });

        // Details are null until the manager's query has answered. In that case the button keeps
        // the text from its layout, and a later visit shows the price.
        SkuDetails skuDetails = SubscriptionManager.getInstance().skuDetails(SubscriptionManager.MONTHLY_SUBSCRIPTION);
        if (skuDetails != null)
            buttonMonthly.setText(skuDetails.getPrice());
        skuDetails = SubscriptionManager.getInstance().skuDetails(SubscriptionManager.YEARLY_SUBSCRIPTION);
        if (skuDetails != null)
            buttonYearly.setText(skuDetails.getPrice());
        // The purchase check runs at creation and again in onResume, so coming back from the store
        // or browser refreshes the checkmarks.
        restorePurchases();
    }

    @Override
    protected void onResume() {
        super.onResume();
        restorePurchases();
    }

    /**
     * A new asynchronous query is started, but the checks below read the list the manager holds
     * right now. The screen therefore shows the previous answer, and the next resume picks up the
     * new one. If the manager has no list yet, isProductPurchased starts another query and returns
     * false, so nothing changes.
     */
    private void restorePurchases() {
        SubscriptionManager.getInstance().restorePurchases();
        if (SubscriptionManager.getInstance().isProductPurchased(this, SubscriptionManager.MONTHLY_SUBSCRIPTION)) {
            buttonMonthly.setBackgroundResource(R.drawable.checkmark);
            buttonMonthly.setText(null);
            ViewGroup.LayoutParams layoutParams = buttonMonthly.getLayoutParams();
            // Width is set equal to height so the checkmark background is drawn square, for
            // example 48 by 48 for a 48-pixel-tall button.
            layoutParams.width = layoutParams.height;
            buttonMonthly.setLayoutParams(layoutParams);
            buttonCancel.setVisibility(View.VISIBLE);
        }
        // Checked separately from the monthly plan, so owning both marks both buttons.
        if (SubscriptionManager.getInstance().isProductPurchased(this, SubscriptionManager.YEARLY_SUBSCRIPTION)) {
            buttonYearly.setBackgroundResource(R.drawable.checkmark);
            buttonYearly.setText(null);
            ViewGroup.LayoutParams layoutParams = buttonYearly.getLayoutParams();
            layoutParams.width = layoutParams.height;
            buttonYearly.setLayoutParams(layoutParams);
            buttonCancel.setVisibility(View.VISIBLE);
        }
    }
}
