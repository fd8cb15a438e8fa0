package com.dorvovio.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a phone would: the launcher's splash hands over to the calendar, whose texts
 * are printed and whose picture is saved as target/calendar.png. Run by the README's start command;
 * the tests start the app through calendar().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Starts SplashActivity, waits for its timer and starts the CalendarActivity it asked for. */
    static CalendarActivity calendar() throws Exception {
        // A new start is a new process: no SubscriptionManager yet.
        Field instance = SubscriptionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null || !splash.isFinishing())
            throw new AssertionError("the splash did not hand over");
        return Robolectric.buildActivity(CalendarActivity.class, next).setup().get();
    }

    /** Tests alone: hands SubscriptionManager a bought subscription, as the store would. */
    static void buy(String sku, long purchaseTime) throws Exception {
        Purchase purchase = new Purchase("{\"productIds\":[\"" + sku + "\"],\"purchaseState\":1,\"purchaseTime\":" + purchaseTime + "}");
        SubscriptionManager.getInstance().onPurchasesUpdated(null, Collections.singletonList(purchase));
    }

    /** The activity that the given one asked for last, or an empty intent. */
    static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? new Intent() : intent;
    }

    /** The texts of every row of a list, each closed by '|'. */
    static String rows(AbsListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            sb.append(texts(list.getAdapter().getView(i, null, list))).append('|');
        return sb.toString();
    }

    /** The texts a view shows, in the order a person reads them. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                sb.append(texts(group.getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void start() throws Exception {
        CalendarActivity calendar = calendar();
        View root = calendar.getWindow().getDecorView();
        System.out.println(texts(root));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/calendar.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
